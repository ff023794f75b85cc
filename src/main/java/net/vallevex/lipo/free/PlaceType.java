/*
 * Kinds of place a map point can have; server replies must use these exact names.
 */
package net.vallevex.lipo.free;

public enum PlaceType {
	Heli,
	Glider,
	Plane,
	Car,
	Boat,
	Other
}
