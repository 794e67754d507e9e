// Stands in for the app's image helper over Universal-Image-Loader: shows the image at the url in the ImageView.
package unnamed;

import android.widget.ImageView;

public class ImageLoader {

    public static void load(ImageView imageView, String url, Object placeholder) {
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (loader.isInited() && url != null && url.length() > 0) {
            loader.displayImage(url, imageView);
        }
    }
}
