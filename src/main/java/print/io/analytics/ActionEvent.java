package print.io.analytics;

/**
 * An action hit: category, action, an optional label and an optional value.
 */
public class ActionEvent extends BaseEvent {

	public String category;
	public String action;
	public String label;
	/**
	 * An Integer, so an unset value stays null and can be told apart from 0.
	 */
	public Integer value;

	public ActionEvent() {
		super();
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Integer getValue() {
		return value;
	}

	/**
	 * Takes an int, so once a value is set it cannot be cleared back to null.
	 */
	public void setValue(int value) {
		this.value = value;
	}
}
