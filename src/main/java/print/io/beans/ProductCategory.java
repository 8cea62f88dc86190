/*
 * Holds a category id and name, reads and writes them as JSON, and offers lookup by id and
 * in-place sorting by id. equals and hashCode both use only the id, so two categories with the
 * same id but different names match in sets and maps.
 */
package print.io.beans;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product category; two categories are equal when their ids are.
 */
public class ProductCategory {
	public static final String JSON_ID = "Id";
	public static final String JSON_NAME = "Name";

	public int id;
	public String name;

	public ProductCategory(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public ProductCategory(JSONObject json) {
		this(json.optInt(JSON_ID), json.optString(JSON_NAME));
	}

	public static ProductCategory findById(List<ProductCategory> categories, int id) {
		// Returns the first category with the id, or null for a null list or when nothing matches.
		if (categories != null) {
			for (ProductCategory category : categories) {
				if (category.getId() == id) {
					return category;
				}
			}
		}
		return null;
	}

	/**
	 * Sorts in place by ascending id, so the "all" entry with id -1 comes first.
	 */
	public static void sortById(List<ProductCategory> categories) {
		Collections.sort(categories, new Comparator<ProductCategory>() {
			@Override
			public int compare(ProductCategory a, ProductCategory b) {
				// Comparing instead of subtracting keeps the order right even when ids are far
				// apart and their difference would overflow an int.
				return a.getId() < b.getId() ? -1 : (a.getId() == b.getId() ? 0 : 1);
			}
		});
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ProductCategory && ((ProductCategory) obj).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt(JSON_ID, id);
			json.putOpt(JSON_NAME, name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
