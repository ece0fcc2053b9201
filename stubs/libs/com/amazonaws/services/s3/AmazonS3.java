// Stand-in for com.amazonaws.services.s3.AmazonS3: the calls FormActivity makes.
package com.amazonaws.services.s3;

import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.model.PutObjectRequest;

/**
 * Only three of the SDK interface's many calls are declared here.
 */
public interface AmazonS3 {

    void setRegion(Region region);

    void setEndpoint(String endpoint);

    void putObject(PutObjectRequest request);
}
