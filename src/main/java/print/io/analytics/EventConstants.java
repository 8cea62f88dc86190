/*
 * Groups the fixed strings for analytics labels into nested holder classes: action names, button
 * names, event categories, property keys with a few of their values, and screen names. Nothing is
 * computed; each member is a compile-time String constant, so Java copies its text into every
 * class that reads it, and a changed value only reaches those callers once they are rebuilt. The
 * text, not the field name, is what a caller passes on, so editing a value changes the label
 * itself.
 */
package print.io.analytics;

public final class EventConstants {

	/**
	 * Action names written as readable phrases with spaces and mixed case; the field name and the
	 * text do not always match word for word, as with FEATURED_PRODUCTS_SWIPE.
	 */
	public static final class Actions {

		public static final String CATEGORY_SELECTED = "Category selected";
		/**
		 * A separate string from CATEGORY_SELECTED that differs only by the trailing " V2", so the
		 * two are told apart by exact text.
		 */
		public static final String CATEGORY_SELECTED_V2 = "Category selected V2";
		public static final String CHANGE_BACKGROUND = "Change background";
		public static final String COUPON_APPLIED = "Coupon applied";
		public static final String CREATE_PRODUCT = "Create product";
		public static final String EDIT_IMAGE = "Edit image";
		public static final String FEATURED_PRODUCTS_SWIPE = "Swipe in Featured Products (hero)";
		/**
		 * This value and the next begin with a space and have no subject word, so on their own
		 * they are incomplete phrases; putting a word in front, such as a source name X, yields
		 * text like "X login (Side menu)".
		 */
		public static final String PHOTO_SOURCE_LOGIN_SIDE_MENU = " login (Side menu)";
		public static final String PHOTO_SOURCE_LOGOUT_SIDE_MENU = " logout (Side menu)";
		public static final String PRODUCT_CUSTOMIZATION_CANCELLED = "Product customization cancelled";
		public static final String PRODUCT_DELETED_FROM_CART = "Product deleted from cart";
		public static final String PRODUCT_DETAILS_IMAGES_CLICK = "Click on Product Details Images";
		public static final String PRODUCT_SAVED_TO_CART = "Product saved to cart";
		public static final String PRODUCT_SELECTED = "Product selected";
		public static final String PRODUCT_SELECTED_V2 = "Product selected V2";
		public static final String PUT_TO_BACKGROUND_WHILE_UPLOADING = "App put to background while images are uploading";
		public static final String SHIPMENT_METHOD_CHANGED = "Shipment method changed";
		public static final String SHIPMENT_REVIEW_ITEM_DELETED = "Shipment review item deleted";
		public static final String SKU_SELECTED = "SKU Selected";

	}

	/**
	 * Button labels; most side-menu entries end with " (Side menu)" and the tool buttons start
	 * with "Tools - ", so keep those patterns when adding entries that should group with them.
	 */
	public static final class Buttons {

		/**
		 * Same text as Screens.ADD_ADDRESS, so the string alone cannot tell a button press from
		 * the screen.
		 */
		public static final String ADD_ADDRESS = "Add Address";
		public static final String ADD_MORE_IMAGES = "Add More Images";
		public static final String ADD_MORE_PRODUCTS = "Add More Products";
		public static final String APPLY_COUPON = "Apply coupon(s)";
		public static final String DUPLICATE_IMAGES = "Duplicate Images";
		public static final String EDIT_IMAGE_CANCEL = "Edit Image Cancel";
		/**
		 * Unlike the other edit-image entries, this text does not contain "Edit Image".
		 */
		public static final String EDIT_IMAGE_ROTATE = "Tool Rotate";
		public static final String EDIT_IMAGE_SAVE = "Edit Image Save";
		public static final String PAY_WITH_CREDIT_CARD = "Pay with Credit Card";
		public static final String PAY_WITH_PAYPAL = "Pay with PayPal";
		/**
		 * Ends with a colon and no space, so anything appended follows the colon directly.
		 */
		public static final String PHOTOSOURCE_ = "Photosource:";
		public static final String PICK_ADDRESS_FROM_CONTACTS = "Pick Address From Contacts";
		public static final String POPULATE_AUTO = "Populate Layout Auto";
		public static final String POPULATE_MANUAL = "Populate Layout Manual";
		public static final String REMOVE_ADDRESS = "Remove Address";
		public static final String REMOVE_CART_ITEM = "Remove Cart Item";
		public static final String SIDE_MENU_BUTTON_ABOUT = "About (Side menu)";
		public static final String SIDE_MENU_BUTTON_CONTACT_US = "Contact Us (Side menu)";
		public static final String SIDE_MENU_BUTTON_EXIT = "Exit (Side menu)";
		public static final String SIDE_MENU_BUTTON_HELP = "Help (Side menu)";
		public static final String SIDE_MENU_BUTTON_HOW_IT_WORKS = "How It Works (Side menu)";
		public static final String SIDE_MENU_BUTTON_ORDER_STATUS = "Order Status (Side menu)";
		public static final String SIDE_MENU_BUTTON_PAST_ORDERS = "Past Orders (Side menu)";
		public static final String SIDE_MENU_BUTTON_QUALITY_GUARANTEE = "Quality Guarantee (Side menu)";
		public static final String SIDE_MENU_CHANGE_COUNTRY = "Change Country (Side menu)";
		public static final String SIDE_MENU_CHANGE_CURRENCY = "Change Currency (Side menu)";
		public static final String SIDE_MENU_TOGGLE = "Side Menu Toggle";
		public static final String TOOL_ADD_TEXT = "Tools - Add Text";
		public static final String TOOL_CHANGE_BACKGROUND = "Tools - Change Background";
		public static final String TOOL_CHANGE_LAYOUT = "Tools - Change Layout";
		public static final String TOOL_OPTIONS = "Tools - Options";
		public static final String TOOL_RANDOMIZE = "Tools - Randomize";

	}

	/**
	 * Category labels; COUPONS here holds "Coupons", unlike Property.Names.COUPONS which holds
	 * "COUPONS", so the two are different strings.
	 */
	public static final class Category {
		public static final String BUTTON_CLICKS = "Button clicks";
		public static final String GENERAL = "General events";
		public static final String COUPONS = "Coupons";
	}

	/**
	 * Holder for property keys (Names) and a few readable values (Values).
	 */
	public static final class Property {
		
		/**
		 * Keys are upper case with underscores, unlike every other string in this file, and most
		 * keys equal their own field name.
		 */
		public static final class Names{
			public static final String SKU = "SKU";
			public static final String PRODUCT_NAME = "PRODUCT_NAME";
			public static final String PHOTO_SOURCE_NAME = "PHOTO_SOURCE_NAME";
			public static final String PHOTO_SOURCE_ACTION = "PHOTO_SOURCE_NAME";
			public static final String CATEGORY = "CATEGORY";
			public static final String ORDER_TOTAL = "ORDER_TOTAL";
			public static final String ORDER_SHIPPING = "ORDER_SHIPPING";
			public static final String RECIPE_ID = "RECIPE_ID";
			public static final String COUPONS = "COUPONS";
			public static final String TRANSACTION_ID = "TRANSACTION_ID";
			public static final String ORDER_CURRENCY_CODE = "ORDER_CURRENCY_CODE";
			public static final String REFERRAL = "REFERRAL";
		}
		
		/**
		 * Readable values naming four places a product can be picked from: search, a featured
		 * product, the categories dropdown and the default products list.
		 */
		public static final class Values{
			public static final String SEARCHED_PRODUCTS = "From search";
			public static final String FEATURED_PRODUCT = "Featured product";
			public static final String CATEGORIES_DROPDOWN = "From categories dropdown";
			public static final String PRODUCTS_LIST_DEFAULT = "From products list";
		}
		
	}

	/**
	 * Screen names in title case; PRODUCTS_V2 and PRODUCT_DETAILS_V2 are separate strings from
	 * their unsuffixed forms.
	 */
	public static final class Screens {

		public static final String ABOUT = "About";
		public static final String ADD_ADDRESS = "Add Address";
		public static final String CASE_COLOR_STYLE = "Case Color Style";
		public static final String CHOOSE_SHIPPING_ADDRESS = "Choose Shipping Address";
		public static final String CUSTOMIZE_PHOTOBOOK = "Customize Photobook";
		public static final String CUSTOMIZE_PRODUCT = "Customize Product";
		public static final String CUSTOMIZE_PRODUCT_LIST = "Customize Product List";
		public static final String DIALOG_EDIT_IMAGE = "Dialog Edit Image";
		public static final String HELP = "Help";
		public static final String HOW_IT_WORKS = "How It Works";
		public static final String ORDER_COMPLETED = "Order Completed";
		public static final String ORDER_DETAILS = "Order Details";
		public static final String ORDER_STATUS = "Order Status";
		public static final String PAST_ORDERS = "Past Orders";
		public static final String PAYMENT_METHOD = "Payment Method";
		public static final String PRODUCTS = "Products";
		public static final String PRODUCTS_V2 = "Products V2";
		public static final String PRODUCT_DETAILS = "Product Details";
		public static final String PRODUCT_DETAILS_V2 = "Product Details V2";
		public static final String PRODUCT_OPTIONS = "Product Options";
		public static final String QUALITY_GUARANTEE = "Quality Guarantee";
		public static final String SELECT_COUNTRY = "Select Country";
		public static final String SELECT_CURRENCY = "Select Currency";
		public static final String SELECT_PHOTOS = "Select Photos";
		public static final String SHIPMENT_REVIEW = "Shipment Review";
		public static final String SHOPPING_CART = "Shopping Cart";

	}

}
