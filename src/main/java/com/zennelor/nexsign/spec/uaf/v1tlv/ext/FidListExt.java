package com.zennelor.nexsign.spec.uaf.v1tlv.ext;

import java.util.List;

/**
 * An assertion extension that carries a counted list of ids (VI values).
 */
public interface FidListExt {

    /**
     * The count carried alongside the list of ids.
     */
    short getNum();

    String getEncodedVi();

    List<String> getEncodedViList();
}
