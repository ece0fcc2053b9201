// Stand-in for com.amazonaws.services.s3.model.CannedAccessControlList: the ACL header value.
package com.amazonaws.services.s3.model;

public enum CannedAccessControlList {
    /**
     * Only PublicRead here; the SDK also has the other canned ACLs.
     */
    PublicRead("public-read");

    private final String header;

    CannedAccessControlList(String header) {
        this.header = header;
    }

    @Override
    public String toString() {
        return header;
    }
}
