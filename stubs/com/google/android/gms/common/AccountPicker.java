// Stand-in for the Google account picker (sign-in service): its intent reaches no picker, so no account is offered.
package com.google.android.gms.common;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class AccountPicker {
    /** The chooser intent for the given options. */
    public static Intent newChooseAccountIntent(AccountChooserOptions options) {
        return new Intent("com.google.android.gms.common.account.CHOOSE_ACCOUNT")
                .setPackage("com.google.android.gms")
                .putStringArrayListExtra("allowableAccountTypes", new ArrayList<>(options.accountTypes));
    }

    /** The chooser options. */
    public static class AccountChooserOptions {
        final List<String> accountTypes;

        AccountChooserOptions(List<String> accountTypes) {
            this.accountTypes = accountTypes;
        }

        /** Builds the options. */
        public static class Builder {
            private List<String> accountTypes = new ArrayList<>();

            /** The account types offered. */
            public Builder setAllowableAccountsTypes(List<String> types) {
                accountTypes = types;
                return this;
            }

            public AccountChooserOptions build() {
                return new AccountChooserOptions(accountTypes);
            }
        }
    }
}
