/*
 * Builds a list of ContactFriend entries from the device's phone contacts, read through the
 * contacts content provider. One query walks every phone row and keeps only the first row seen for
 * each normalized number. For each kept row, a second query fetches that raw contact's structured
 * name, and a friend is added with that given name, family name and single number. If any step
 * throws, such as a query refused for missing contacts permission, the scan stops and the friends
 * gathered so far are returned, so callers get a possibly partial or empty list instead of an
 * exception.
 */
package com.alsabex.selfcare.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.alsabex.api.http.ContactFriend;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ContactFriendLoader {

    /**
     * Returns a new list. The list is empty when the phone query returns null, returns no rows or
     * fails at once.
     */
    public static List<ContactFriend> loadContactFriends(final Context context) {
        final List<ContactFriend> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Only these four columns are fetched, so their indices are looked up by name from the
            // cursor below.
            final String[] projection = new String[] {
                    ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DATA_VERSION
            };
            final Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            final ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Normalized numbers already taken. Set.add returns false for a repeat, so a
                // number shared by two contacts is kept only for the first row seen. A null number
                // counts as one value as well.
                final Set<String> addedNumbers = new HashSet<>();
                final int contactIdIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID);
                final int normalisedNumberIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER);
                final int displayNameIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                final int versionIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA_VERSION);
                do {
                    final String normalisedNumber = cursor.getString(normalisedNumberIdx);
                    if (addedNumbers.add(normalisedNumber)) {
                        final String contactId = cursor.getString(contactIdIdx);
                        final String displayName = cursor.getString(displayNameIdx);
                        final String version = cursor.getString(versionIdx);

                        // Per kept number, a second query reads the name row of that raw contact
                        // from the generic Data table.
                        final String[] contactProjection = new String[]{
                                ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                                ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME
                        };
                        final List<String> contactNumbers = new ArrayList<>();
                        contactNumbers.add(normalisedNumber);
                        // The ? placeholders are bound in order to the raw contact id and the
                        // structured-name MIME type, so only name rows of this raw contact match.
                        final String where =
                                ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
                        final String[] whereParameters = new String[]{contactId,
                                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
                        final Cursor queryCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI,
                                contactProjection, where, whereParameters, null);
                        final int firstNameColumnIndex = queryCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
                        final int lastNameColumnIndex = queryCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);
                        // If the contact has no name row, no friend is added, but the number stays
                        // in addedNumbers, so later rows with it are skipped too.
                        if (queryCursor != null && queryCursor.moveToFirst()) {
                            // A missing given or family name becomes "", so a name row with only a
                            // given name yields (given, "", [number]).
                            final String firstName = queryCursor.getString(firstNameColumnIndex) == null ? "" : queryCursor.getString(firstNameColumnIndex);
                            final String lastName = queryCursor.getString(lastNameColumnIndex) == null ? "" : queryCursor.getString(lastNameColumnIndex);
                            items.add(new ContactFriend(firstName,lastName,contactNumbers));
                        }
                        while (queryCursor.moveToNext()) ;
                        // The inner cursor is closed each iteration, so one cursor per kept number
                        // is not left open.
                        queryCursor.close();
                    }
                } while (cursor.moveToNext());
            }
        } catch (final Exception e) {
            // ignore
        } finally {
            // The finally block closes the outer cursor on both the normal path and the exception
            // path.
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return items;
    }

}
