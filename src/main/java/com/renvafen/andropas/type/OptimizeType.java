package com.renvafen.andropas.type;

/**
 * How the plan optimizes its itineraries, written by name from the schema's OptimizeType enum.
 * RoutesSearch sends QUICK for the "fastest" route type.
 */
public enum OptimizeType {
  QUICK
}
