// Stand-in for the Google account picker (sign-in service): its intent reaches no picker, so no account is offered.
package F3;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    /** The chooser intent for the given options. */
    public static Intent a(a_3 options) {
        return new Intent("com.google.android.gms.common.account.CHOOSE_ACCOUNT")
                .setPackage("com.google.android.gms")
                .putStringArrayListExtra("allowableAccountTypes", new ArrayList<>(options.accountTypes));
    }

    /** The chooser options. */
    public static class a_3 {
        final List<String> accountTypes;

        a_3(List<String> accountTypes) {
            this.accountTypes = accountTypes;
        }

        /** Builds the options. */
        public static class a_4 {
            private List<String> accountTypes = new ArrayList<>();

            /** The account types offered. */
            public a_4 b(List<String> types) {
                accountTypes = types;
                return this;
            }

            public a_3 a() {
                return new a_3(accountTypes);
            }
        }
    }
}
