package net.vallevex.lipo.free;

/**
 * The types of activity we support for battery activities
 * 
 *
 */
public enum ActionType {
  /** charge up */
  Load,
  /** storage charge */
  Store,
  /** simple discharge */
  Discharge,
  /** flight */
  Flight,
  /** charge, then flight */
  LoadFlight,
  /** flight, then charge */
  FlightLoad,
  /** flight, then storage charge */
  FlightStore,
  /** maintenance */
  Service,
}
