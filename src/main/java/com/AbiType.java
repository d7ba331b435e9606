/*
 * Maps a hexadecimal hash string to one of the enum constants by case-insensitive comparison, and
 * returns NONE when the input is null or empty or matches no constant.
 */
package com;

import android.text.TextUtils;

public enum AbiType {
    x86("0dd4dbad305ff197a1ea9e6158bd2081d229e70e"),
    ARMv7("871888959ba2f063e18f56272d0d98ae01938ceb"),
    NONE(null);

    private String sha1Hash;

    AbiType(String sha1Hash) {
        this.sha1Hash = sha1Hash;
    }

    /**
     * NONE is also visited by the loop, but its null hash never equals a non-empty string, so it
     * is reached only through the final return.
     */
    static AbiType fromHash(String sha1Hash) {
        if (!TextUtils.isEmpty(sha1Hash)) {
            for (AbiType abiType : AbiType.values()) {
                if (sha1Hash.equalsIgnoreCase(abiType.sha1Hash)) {
                    return abiType;
                }
            }
        }
        return NONE;
    }
}
