/*
 * Part of the small working replacement for the installer library ru.welsatia.ackpine, which no
 * registry serves; see stubs/README.md.
 */
package ru.welsatia.ackpine.session;

/** An install session. */
public interface ProgressSession<F extends Failure> extends Session<F> {}
