/*
 * Part of the small working replacement for the installer library ru.welsatia.ackpine, which no
 * registry serves; see stubs/README.md.
 */
package ru.welsatia.ackpine.session;

public final class Progress {
    public final int progress;
    public final int max;

    public Progress(int progress, int max) {
        this.progress = progress;
        this.max = max;
    }
}
