// Stands in for appcompat-v7's AlertDialog (renamed; only its Builder is used): the framework AlertDialog.Builder.
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

public class DialogBuilder {

    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
