// Stands in for Universal-Image-Loader's ImageLoaderConfiguration (renamed; that class is final, so this holds one).
package unnamed;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class SessionEntity {

    final ImageLoaderConfiguration configuration;

    SessionEntity(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }
}
