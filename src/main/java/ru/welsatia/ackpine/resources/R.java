package ru.welsatia.ackpine.resources;

public final class R {
	private R() {}
}
