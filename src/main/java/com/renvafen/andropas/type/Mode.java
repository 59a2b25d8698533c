package com.renvafen.andropas.type;

/**
 * Transport mode of a route leg, read by name from the schema's Mode enum. RoutesSearch lowercases
 * it into the leg type that Util turns into icons and colours.
 */
public enum Mode {
  BUS,

  FERRY,

  RAIL,

  SUBWAY,

  TRAM,

  WALK
}
