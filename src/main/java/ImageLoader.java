import javax.microedition.lcdui.Image;

public final class ImageLoader {

	/**
	 * Returns null, after printing the path, when the image can't be read.
	 */
	public static Image load(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			System.out.println("load image:" + path + " error!");
			return null;
		}
	}
}
