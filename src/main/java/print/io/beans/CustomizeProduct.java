/*
 * Models a product being customized: a list of spaces with layers, an optional template space, a
 * preview image URL and a template name. It is built from a ProductBuildOption or from JSON,
 * passed between Android components as a Parcelable and saved with toJson. Its methods read layer
 * and quantity data across spaces, take image placement from a product of the same shape, and trim
 * space quantities to a maximum.
 */
package print.io.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.CartUtils;
import print.io.ViewUtils;
import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.Layer.LayerType;
import print.io.beans.producttemplate.ProductBuildOption;
import print.io.beans.producttemplate.Space;
import print.io.beans.producttemplate.SpaceResponse;
import print.io.piopublic.Dimension;
import print.io.piopublic.ProductType;
import print.io.piopublic.Screen;

public class CustomizeProduct implements Parcelable, Cloneable {
	public List<Space> spaces;
	public Space spaceTemplate;
	public String productPreviewImageUrl;
	public String templateName;

	/**
	 * Field order must match writeToParcel: template name, spaces, template space, preview URL.
	 */
	public CustomizeProduct(Parcel src) {
		templateName = src.readString();
		spaces = src.createTypedArrayList(Space.CREATOR);
		spaceTemplate = (Space) src.readParcelable(Space.class.getClassLoader());
		productPreviewImageUrl = src.readString();
	}

	public static final Parcelable.Creator<CustomizeProduct> CREATOR = new Parcelable.Creator<CustomizeProduct>() {
		public CustomizeProduct createFromParcel(Parcel src) {
			return new CustomizeProduct(src);
		}

		public CustomizeProduct[] newArray(int size) {
			return new CustomizeProduct[size];
		}
	};

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(templateName);
		out.writeTypedList(spaces);
		out.writeParcelable(spaceTemplate, 0);
		out.writeString(productPreviewImageUrl);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * A missing spaces array gives an empty list and non-object entries are skipped; spaceTemplate
	 * stays null when absent, and the two strings are null rather than empty when their keys are
	 * missing.
	 */
	public CustomizeProduct(JSONObject json) {
		spaces = new ArrayList<Space>();

		JSONArray jsonSpaces = json.optJSONArray("spaces");
		if (jsonSpaces != null) {
			int numSpaces = jsonSpaces.length();
			for (int i = 0; i < numSpaces; i++) {
				JSONObject jsonSpace = jsonSpaces.optJSONObject(i);
				if (jsonSpace != null) {
					spaces.add(new Space(jsonSpace));
				}
			}
		}

		JSONObject jsonSpaceTemplate = json.optJSONObject("spaceTemplate");
		if (jsonSpaceTemplate != null) {
			spaceTemplate = new Space(jsonSpaceTemplate);
		}

		productPreviewImageUrl = json.optString("productPreviewImageUrl", null);
		templateName = json.optString("templateName", null);
	}

	public CustomizeProduct(ProductBuildOption productBuildOption) {
		templateName = productBuildOption.getName();
		spaces = new ArrayList<Space>();
		for (SpaceResponse spaceResponse : productBuildOption.getSpaceResponses()) {
			spaces.add(new Space(spaceResponse));
		}
	}
	
	/**
	 * Scans the image layers of every space: the first sets the pair, and a later layer replaces
	 * both values when either its width or its height is larger, e.g. 800x600 then 700x900 gives
	 * 700x900. Returns null when there are no image layers; spaces must not be null.
	 */
	public Dimension getMinRequiredPhotoDimension(){
	    Dimension dim = null;
	    for(Space space : spaces) {
	        for(Layer layer: space.getLayers()) {
	            if(layer.getType() == LayerType.IMAGE) {
	                int width = layer.getMinRequiredPhotoWidth();
	                int height = layer.getMinRequiredPhotoHeight();
	                
	                if(dim == null) {
	                    dim = new Dimension(width, height);
	                    continue;
	                } 
	                
	                if(dim.getWidth() < width || dim.getHeight() < height) {
	                    dim.setWidth(width);
	                    dim.setHeight(height);
	                }
	            }
	        }
	    }
	    return dim;
	}

	public CustomizeProduct(ProductBuildOption productBuildOption, ProductType productType, int custType) {
		templateName = productBuildOption.getName();
		spaces = new ArrayList<Space>();
		// The template comes from the first space response, so the option needs at least one.
		spaceTemplate = new Space(productBuildOption.getSpaceResponses().get(0));

		if (CartUtils.getScreen(productType) == Screen.CUSTOMIZE_LIST_PRODUCT || (CartUtils.isCoaster(productType) && custType == 4)) {
			// these products keep only the space template, spaces stay empty
		}

		else {
			for (SpaceResponse spaceResponse : productBuildOption.getSpaceResponses()) {
				spaces.add(new Space(spaceResponse));
			}
		}
	}

	/**
	 * Replaces all spaces with this one and sets its quantity to 1 on the passed object itself.
	 */
	public void setSingleSpace(Space space) {
		spaces = new ArrayList<Space>();
		space.setQuantity(1);
		spaces.add(space);
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public String getTemplateName() {
		return templateName;
	}

	public Object clone() throws CloneNotSupportedException {
		return ViewUtils.copy(this);
	}

	/**
	 * Succeeds only when both products have the same number of spaces and each pair has the same
	 * image layer count. Layers are matched by index: with equal types, image layers take the
	 * source container and every layer takes its z-index; a source text layer facing another type
	 * is inserted into the target as the same object; any other mismatch fails. Spaces finished
	 * before a failure keep their changes.
	 */
	public boolean copyImageLayersFrom(CustomizeProduct otherProduct) {
		List<Space> sourceSpaces = otherProduct.getSpaces();
		List<Space> targetSpaces = this.getSpaces();

		boolean copyFailed = false;
		if (sourceSpaces.size() == targetSpaces.size()) {
			for (int spaceIndex = 0; spaceIndex < sourceSpaces.size(); spaceIndex++) {
				Space sourceSpace = sourceSpaces.get(spaceIndex);
				Space targetSpace = targetSpaces.get(spaceIndex);

				List<Layer> sourceLayers = sourceSpace.getLayers();
				List<Layer> targetLayers = targetSpace.getLayers();

				if (sourceSpace.getImageLayersCount() != targetSpace.getImageLayersCount()) {
					copyFailed = true;
					break;
				}

				for (int layerIndex = 0; layerIndex < sourceLayers.size(); layerIndex++) {
					Layer sourceLayer = sourceLayers.get(layerIndex);
					Layer targetLayer = targetLayers.get(layerIndex);

					if (sourceLayer.getType() == targetLayer.getType()) {
						if (sourceLayer.getType() == LayerType.IMAGE) {
							targetLayer.setContainer(sourceLayer.getContainer());
						}
						targetLayer.setZIndex(sourceLayer.getZIndex());
					} else if (sourceLayer.getType() == LayerType.TEXT) {
						targetLayers.add(layerIndex, sourceLayer);
					} else {
						copyFailed = true;
						break;
					}
				}

				if (copyFailed) {
					break;
				}

				// Global scale is copied only after every layer of this space matched.
				targetSpace.setGlobalScale(sourceSpace.getGlobalScale());
			}
		} else {
			copyFailed = true;
		}
		return !copyFailed;
	}

	public Space getSpaceTemplate() {
		return spaceTemplate;
	}

	public List<Space> getSpaces() {
		return spaces;
	}

	public int getSpacesWithPhotosCount() {
		int spacesCount = 0;

		if (spaces != null) {
			for (Space space : spaces) {
				if (space.hasImageApplied()) {
					spacesCount++;
				}
			}
		}

		return spacesCount;
	}

	public int getTotalImageLayersCount() {
		int count = 0;
		for (Space space : spaces) {
			count += space.getImageLayersCount();
		}
		return count;
	}

	/**
	 * Unlike getSpacesWithPhotosCount, this and getTotalImageLayersCount need spaces to be
	 * non-null.
	 */
	public int getTotalQuantity() {
		int total = 0;
		for (Space s : spaces) {
			total += s.getQuantity();
		}
		return total;
	}

	/**
	 * Lowers quantities until they add up to max while each space keeps one copy, throwing when
	 * max is below the number of spaces. E.g. quantities 1, 3, 4 with max 5: total 8, toRemove 3;
	 * the 1 is skipped, the 3 is reset and counts 2 removed, leaving 1, and the 4 drops by 1 to 3.
	 */
	public void normalizeSpaceQuantities(int max) {
		// max is 1 - nothing to normalize
		if (max != 1) {
			// Sorting this copy visits the smallest quantities first without reordering the spaces
			// list.
			List<Space> spacesByQuantity = new ArrayList<Space>();
			int min = spaces.size();
			int total = 0;
			for (Space s : spaces) {
				int q = s.getQuantity();
				total += q;
				spacesByQuantity.add(s);
			}

			int toRemove = total - max;
			if (total - toRemove >= min) {
				if (toRemove > 0) {
					Collections.sort(spacesByQuantity, new Comparator<Space>() {
						@Override
						public int compare(Space a, Space b) {
							return a.getQuantity() - b.getQuantity();
						}
					});

					for (int i = 0; i < spacesByQuantity.size(); i++) {
						Space s = spacesByQuantity.get(i);
						int quant = s.getQuantity();
						// quant becomes how many copies this space can drop, leaving it one.
						if (quant > 1) {
							--quant;

							if (toRemove <= quant) {
								s.decrementQuantityBy(toRemove);
								break;
							} else {
								toRemove -= quant;
								s.resetQuantity();
							}
						}
					}
				}
			} else {
				throw new RuntimeException("Error normalizing layer quantities: total:" + total + " max:" + max + " toRemove:" + toRemove + " min:" + min);
			}
		}
	}

	public String getProductPreviewImageUrl() {
		return productPreviewImageUrl;
	}

	public void setProductPreviewImageUrl(String productPreviewImageUrl) {
		this.productPreviewImageUrl = productPreviewImageUrl;
	}

	public void stripBitmaps() {
		for (Space space : spaces) {
			space.stripBitmaps();
		}
	}

	/**
	 * Keys match those the JSON constructor reads; a null preview URL or template name is left
	 * out, since put with a null value removes the key.
	 */
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			if (spaces != null) {
				JSONArray jsonSpaces = new JSONArray();
				for (Space space : spaces) {
					jsonSpaces.put(space.toJson());
				}
				jsonObject.put("spaces", jsonSpaces);
			}

			if (spaceTemplate != null) {
				jsonObject.put("spaceTemplate", spaceTemplate.toJson());
			}

			jsonObject.put("productPreviewImageUrl", productPreviewImageUrl);
			jsonObject.put("templateName", templateName);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}
}
