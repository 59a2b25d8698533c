package com.renvafen.andropas.type;

import com.apollographql.apollo.api.ScalarType;

/**
 * Custom scalars of the routing schema that the queries read and write. Each maps to the Java type
 * whose default adapter converts it, so no adapter has to be registered with the client.
 */
public enum CustomType implements ScalarType {
  LONG {
    @Override
    public String typeName() {
      return "Long";
    }

    @Override
    public Class javaType() {
      return Long.class;
    }
  },

  ID {
    @Override
    public String typeName() {
      return "ID";
    }

    @Override
    public Class javaType() {
      return String.class;
    }
  }
}
