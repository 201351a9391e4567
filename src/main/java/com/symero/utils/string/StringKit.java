package com.symero.utils.string;

import java.util.UUID;

public final class StringKit {
  public static final String getUuidStr(boolean isRemoveHyphen) {
    // Each call gives a new random UUID; without hyphens it is 32 lowercase hex characters.
    String uuid = UUID.randomUUID().toString();
    // Otherwise the usual 36-character form with four hyphens is kept.
    if (isRemoveHyphen) {
      uuid = uuid.replace("-", "");
    }
    return uuid;
  }
}
