// Stands in for Universal-Image-Loader's ImageLoaderConfiguration.createDefault (renamed): the default configuration for a context.
package unnamed;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class SessionFactory extends SessionEntity {

    private SessionFactory(Context context) {
        super(ImageLoaderConfiguration.createDefault(context));
    }

    public static SessionFactory create(Context context) {
        return new SessionFactory(context);
    }

    public static SessionFactory createDefault(Context context) {
        return new SessionFactory(context);
    }
}
