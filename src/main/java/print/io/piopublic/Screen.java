/*
 * Maps each constant to an activity class and two boolean flags, with every constant overriding
 * the three abstract methods in its own body. Only PRODUCT_DETAILS looks at the version it is
 * given; every other constant returns one fixed class. isDisableReady is true only for
 * PRODUCT_DETAILS, PRODUCT_OPTIONS and SELECT_PHOTOS, and isJumpToScreenEnabled is true only for
 * PRODUCTS and SHOPPING_CART.
 */
package print.io.piopublic;

import print.io.ActivityCustomizeList;
import print.io.ActivityCustomizePhotobook;
import print.io.ActivityCustomizeProduct;
import print.io.ActivityOrderCompleted;
import print.io.ActivityPaymentMethod;
import print.io.ActivityProductDetails;
import print.io.ActivityProductDetailsV2;
import print.io.ActivityProductOptions;
import print.io.ActivityProductsV2;
import print.io.ActivitySelectPhotos;
import print.io.ActivityShoppingCart;

@SuppressWarnings("rawtypes")
public enum Screen {
	/**
	 * PRODUCT_DETAILS picks a V2 activity only when the version is exactly V_2. V_1 or null falls
	 * back to the first version. PRODUCTS has only its V2 activity.
	 */
	PRODUCTS {
		// Ignores the version, so V_1, V_2 and null all give the same class.
		@Override
		public Class<?> getScreenClass(ScreenVersion version) {
			return ActivityProductsV2.class;
		}

		@Override
		public boolean isDisableReady() {
			return false;
		}

		@Override
		public boolean isJumpToScreenEnabled() {
			return true;
		}
	},
	PRODUCT_DETAILS {
		@Override
		public Class<?> getScreenClass(ScreenVersion version) {
			// Comparing enum constants by identity is enough, and it handles a null argument
			// without a separate check.
			if (ScreenVersion.V_2 == version) {
				return ActivityProductDetailsV2.class;
			}

			return ActivityProductDetails.class;
		}

		@Override
		public boolean isDisableReady() {
			return true;
		}

		@Override
		public boolean isJumpToScreenEnabled() {
			return false;
		}
	},
	PRODUCT_OPTIONS {
		@Override
		public Class<?> getScreenClass(ScreenVersion version) {
			return ActivityProductOptions.class;
		}

		@Override
		public boolean isDisableReady() {
			return true;
		}

		@Override
		public boolean isJumpToScreenEnabled() {
			return false;
		}
	},
	SHOPPING_CART {
		@Override
		public Class<?> getScreenClass(ScreenVersion version) {
			return ActivityShoppingCart.class;
		}

		@Override
		public boolean isDisableReady() {
			return false;
		}

		@Override
		public boolean isJumpToScreenEnabled() {
			return true;
		}
	},
	SELECT_PHOTOS {
		@Override
		public Class<?> getScreenClass(ScreenVersion version) {
			return ActivitySelectPhotos.class;
		}

		@Override
		public boolean isDisableReady() {
			return true;
		}

		@Override
		public boolean isJumpToScreenEnabled() {
			return false;
		}
	},
	PAYMENT {
		@Override
		public Class<?> getScreenClass(ScreenVersion version) {
			return ActivityPaymentMethod.class;
		}

		@Override
		public boolean isDisableReady() {
			return false;
		}

		@Override
		public boolean isJumpToScreenEnabled() {
			return false;
		}
	},
	ORDER_COMPLETED {
		@Override
		public Class<?> getScreenClass(ScreenVersion version) {
			return ActivityOrderCompleted.class;
		}

		@Override
		public boolean isDisableReady() {
			return false;
		}

		@Override
		public boolean isJumpToScreenEnabled() {
			return false;
		}
	},
	CUSTOMIZE_PRODUCT {
		@Override
		public Class<?> getScreenClass(ScreenVersion version) {
			return ActivityCustomizeProduct.class;
		}

		@Override
		public boolean isDisableReady() {
			return false;
		}

		@Override
		public boolean isJumpToScreenEnabled() {
			return false;
		}
	},
	CUSTOMIZE_LIST_PRODUCT {
		@Override
		public Class<?> getScreenClass(ScreenVersion version) {
			return ActivityCustomizeList.class;
		}

		@Override
		public boolean isDisableReady() {
			return false;
		}

		@Override
		public boolean isJumpToScreenEnabled() {
			return false;
		}
	},
	CUSTOMIZE_PHOTOBOOK_PRODUCT {
		@Override
		public Class<?> getScreenClass(ScreenVersion version) {
			return ActivityCustomizePhotobook.class;
		}

		@Override
		public boolean isDisableReady() {
			return false;
		}

		@Override
		public boolean isJumpToScreenEnabled() {
			return false;
		}
	};
	
	/**
	 * Callers may pass null, because no override dereferences the version.
	 */
	public abstract Class<?> getScreenClass(ScreenVersion version);
	/**
	 * Each constant must override this and the two methods beside it, so a new constant without
	 * all three bodies will not compile.
	 */
	public abstract boolean isDisableReady();
	/**
	 * This is separate from isDisableReady: no constant returns true from both, but nothing in the
	 * enum enforces that.
	 */
	public abstract boolean isJumpToScreenEnabled();
}
