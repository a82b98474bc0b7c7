/*
 * A Builder collects the application context, the package name, the alias to turn on and the
 * aliases to turn off. build copies them into an IconChanger, whose apply writes the component
 * states through PackageManager. Each alias becomes a ComponentName under the one package name.
 */
package features;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * Switches the launcher icon: enables one activity-alias and disables the others.
 */
public class IconChanger {
    private final Context context;
    private final String enabledAlias;
    private final List<String> disabledAliases;
    private final String packageName;

    private IconChanger(Builder builder) {
        context = builder.context;
        enabledAlias = builder.enabledAlias;
        disabledAliases = builder.disabledAliases;
        packageName = builder.packageName;
    }

    public void apply() {
        PackageManager pm = context.getPackageManager();
        // Enabling before disabling means the new alias is already on while the others go off;
        // DONT_KILL_APP keeps the running process alive through each change.
        pm.setComponentEnabledSetting(new ComponentName(packageName, enabledAlias),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        // disabledAliases is used as given, so it must be set before apply; an alias that is also
        // enabledAlias ends up disabled.
        for (String alias : disabledAliases) {
            pm.setComponentEnabledSetting(new ComponentName(packageName, alias),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }

    public static class Builder {
        private final Context context;
        private String enabledAlias;
        private List<String> disabledAliases;
        private String packageName;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setEnabledAlias(String alias) {
            enabledAlias = alias;
            return this;
        }

        public Builder setDisabledAliases(List<String> aliases) {
            disabledAliases = aliases;
            return this;
        }

        public Builder setPackage(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public IconChanger build() {
            return new IconChanger(this);
        }
    }
}
