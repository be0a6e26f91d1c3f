// Stand-in for the host's user-profile storage service (package com.ibm.bi.storageservice): keeps
// the calling user's vis-recommender learning models on the host, as gzip-compressed model JSON,
// one item per learning type at
//     /bi/v1/users/~/items/<LearningType name>   (e.g. /bi/v1/users/~/items/ONLINE_LEARNING)
// PUT stores or replaces it (body application/gzip), GET reads it (404 = none stored), DELETE
// removes it.
package com.ibm.bi.storageservice.application;

import com.ibm.bi.rest.RESTClient;
import com.ibm.bi.storageservice.utils.LearningType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** {@link StorageService} on the user's items on the host, through the user's RESTClient. */
public class UserProfileStorageService extends StorageService {

    private static final Logger LOGGER = LoggerFactory.getLogger(UserProfileStorageService.class);

    /** "~" is the user whose headers the RESTClient carries. */
    private static final String ITEMS_PATH = "/bi/v1/users/~/items/";
    private static final String MEDIA_TYPE = "application/gzip";
    private static final int NOT_FOUND = 404;

    public UserProfileStorageService() {
    }

    @Override
    public boolean storeRecModel(String recModel, LearningType learningType, RESTClient restClient) {
        try {
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(compressed)) {
                gzip.write(recModel.getBytes(StandardCharsets.UTF_8));
            }
            byte[] body = compressed.toByteArray();
            int status = restClient.updateResource(path(learningType), MEDIA_TYPE, body.length,
                    new ByteArrayInputStream(body));
            if (isSuccess(status)) {
                return true;
            }
            LOGGER.error("Storing the {} model failed with status {}", learningType, status);
        } catch (IOException e) {
            LOGGER.error("Storing the " + learningType + " model failed", e);
        }
        return false;
    }

    @Override
    public String getUncompressedRecModel(RESTClient restClient, LearningType learningType) {
        try {
            int status = restClient.getResource(path(learningType));
            if (status == NOT_FOUND) {
                return null;
            }
            if (!isSuccess(status)) {
                LOGGER.error("Reading the {} model failed with status {}", learningType, status);
                return null;
            }
            try (InputStream in = new GZIPInputStream(restClient.getResponseStream())) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            LOGGER.error("Reading the " + learningType + " model failed", e);
            return null;
        }
    }

    @Override
    public void deleteRecModel(RESTClient restClient, LearningType learningType) {
        try {
            int status = restClient.deleteResource(path(learningType), MEDIA_TYPE);
            if (!isSuccess(status) && status != NOT_FOUND) {
                LOGGER.error("Deleting the {} model failed with status {}", learningType, status);
            }
        } catch (IOException e) {
            LOGGER.error("Deleting the " + learningType + " model failed", e);
        }
    }

    private static String path(LearningType learningType) {
        return ITEMS_PATH + learningType.name();
    }

    private static boolean isSuccess(int status) {
        return status >= 200 && status < 300;
    }
}
