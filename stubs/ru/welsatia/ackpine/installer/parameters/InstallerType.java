/*
 * Part of the small working replacement for the installer library ru.welsatia.ackpine, which no
 * registry serves; see stubs/README.md.
 */
package ru.welsatia.ackpine.installer.parameters;

public enum InstallerType { INTENT_BASED, SESSION_BASED }
