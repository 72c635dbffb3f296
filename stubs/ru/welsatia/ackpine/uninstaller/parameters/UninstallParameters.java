/*
 * Part of the small working replacement for the installer library ru.welsatia.ackpine, which no
 * registry serves; see stubs/README.md.
 */
package ru.welsatia.ackpine.uninstaller.parameters;

import ru.welsatia.ackpine.session.parameters.Confirmation;

/** The package to uninstall and how it is confirmed. */
public final class UninstallParameters {
    public final String packageName;
    public final Confirmation confirmation;

    private UninstallParameters(String packageName, Confirmation confirmation) {
        this.packageName = packageName;
        this.confirmation = confirmation;
    }

    public static final class Builder {
        private final String packageName;
        private Confirmation confirmation = Confirmation.IMMEDIATE;

        public Builder(String packageName) {
            this.packageName = packageName;
        }

        public Builder setConfirmation(Confirmation confirmation) {
            this.confirmation = confirmation;
            return this;
        }

        public UninstallParameters build() {
            return new UninstallParameters(packageName, confirmation);
        }
    }
}
