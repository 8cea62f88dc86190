/*
 * Mutable pixel size: width and height are public fields with plain getters and setters, and no
 * value is checked, so zero or negative sizes are kept as given.
 */
package print.io.piopublic;

/**
 * A width and a height in pixels.
 */
public class Dimension {
	public int width;
	public int height;

	public Dimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
