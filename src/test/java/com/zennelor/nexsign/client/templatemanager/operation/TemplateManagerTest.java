/*
 * Works with template records in Robolectric's application context. TemplateInfoManager stores a
 * template for an app id, user and type value and links a key id to it. TemplateManager then
 * checks enrolment, existence and removal against the database and a SecureStorage entry named
 * templateId + ".so". The second test seeds a JSON record in secure storage and checks that it
 * moves into the database.
 */
package com.zennelor.nexsign.client.templatemanager.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.common_secure_lib.storage.SecureStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TemplateManagerTest {

    private static final String APP_ID = "https://portal.example/facets";
    private final Context context = RuntimeEnvironment.getApplication();
    private final SecureStorage storage = SecureStorageManager.newSecureStorage(context);

    @Test
    public void templatesAreRecordedFoundAndRemoved() {
        // Returns the new template id, which the later lookups and the storage key are built on.
        String templateId = TemplateInfoManager.insertTemplateInfo(context, APP_ID, "alice", 0x10);
        assertTrue(TemplateInfoManager.updateKeyId(context, templateId, "key1"));
        assertEquals(templateId, TemplateInfoManager.getTemplateIdWithKeyId(context, APP_ID, "key1"));
        // A newly inserted record has a max retry count of 5.
        assertEquals(5, TemplateInfoManager.getTemplateInfo(context, templateId).getMaxRetryCount());

        TemplateManager manager = TemplateManager.getInstance();
        // isExistTemplate expects the template data stored under templateId + ".so", here 32 zero
        // bytes.
        storage.store((templateId + ".so").getBytes(), new byte[32]);
        assertTrue(manager.hasEnrolledTemplatesWithType(context, "face"));
        assertTrue(manager.isExistTemplate(context, templateId, storage, null));

        // Removing by type must also clear the storage entry and the key-id lookup.
        assertTrue(manager.removeAllTemplatesWithType(context, "face", storage));
        assertFalse(manager.hasEnrolledTemplatesWithType(context, "face"));
        assertFalse(manager.isExistTemplate(context, templateId, storage, null));
        assertNull(TemplateInfoManager.getTemplateIdWithKeyId(context, APP_ID, "key1"));
    }

    @Test
    public void sensoryTemplatesMoveFromSecureStorageToTheDatabase() {
        // The key is "templateInfo" followed by the current storage type's name, the entry that
        // shouldMigrateForSensory checks.
        byte[] key = ("templateInfo" + SecureStorageManager.getType().name()).getBytes();
        storage.store(key, ("{\"records\":[{\"appId\":\"" + APP_ID + "\",\"keyId\":\"key2\",\"userName\":\"bob\","
                + "\"templateId\":\"t2\",\"verificationType\":\"voice\"}]}").getBytes());
        assertTrue(TemplateInfoMigrationHelper.shouldMigrateForSensory(storage));

        // After migration no further migration is needed, and the record is found in the database
        // by app id, user and type 0x08, along with its key id.
        TemplateInfoMigrationHelper.migrateToDBForSensory(context, storage);
        assertFalse(TemplateInfoMigrationHelper.shouldMigrateForSensory(storage));
        assertEquals("t2", TemplateInfoManager.getTemplateId(context, APP_ID, "bob", 0x08));
        assertEquals("key2", TemplateInfoManager.getKeyIdforNoKeyId(context, APP_ID, "bob", 0x08));
    }
}
