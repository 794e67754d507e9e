// Stands in for Universal-Image-Loader's ImageLoader singleton (renamed): initialises it once with a configuration.
package unnamed;

import com.nostra13.universalimageloader.core.ImageLoader;

public class SessionManager {

    private static final SessionManager INSTANCE = new SessionManager();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return ImageLoader.getInstance().isInited();
    }

    public boolean hasSession() {
        return isInitialized();
    }

    public void init(SessionEntity session) {
        ImageLoader.getInstance().init(session.configuration);
    }

    public void setSession(SessionEntity session) {
        init(session);
    }
}
