/*
 * Builds, off the UI thread, a list of the device's contacts that have phone numbers, each with
 * its numbers, a default number and a photo, and hands that list to the invite screen.
 * onPreExecute runs first on the UI thread and fills invitePhoneNumbers from a JSON array kept in
 * shared preferences plus the in-memory invite list. loadContacts then calls isInvited for every
 * number and drops any contact that holds one of them. onPostExecute passes the result, which may
 * be null, to the first child of the invite frame, and MainActivity._instance serves as the
 * Context for the queries and the photo lookup.
 */
package com.zalleria.alozh.asynctask;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.widget.FrameLayout;

import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.R;
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.model.ContactsInfo;
import com.zalleria.alozh.util.CustomLog;
import com.zalleria.alozh.util.NumberUtils;
import com.zalleria.alozh.view.FriendInviteLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

public class LoadContactListTask extends AsyncTask<Void, Void, ArrayList<ContactsInfo>> {
    public static final String TAG = "LoadContactListTask";
    /**
     * Written only in onPreExecute and read by isInvited during doInBackground, which AsyncTask
     * runs after it. Entries may repeat, which only costs extra comparisons.
     */
    ArrayList<String> invitePhoneNumbers = new ArrayList<String>();
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        String listString = CacheManager.GetSharedPreference().getInviteFriendPhoneNumber();
        // The preference holds a JSON array of strings. Numbers are added as they parse, so a
        // malformed array keeps those read before the error, and the exception is only logged.
        if(listString!=null && listString.length()>0){
            try {
                JSONArray jsonArray = new JSONArray(listString);
                for (int i=0;i<jsonArray.length();i++){
                   invitePhoneNumbers.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Numbers from the in-memory invite list are appended after the stored ones, so both
        // sources count as invited.
        ArrayList<String> invitePhoneList = CacheManager.inviteSmsUserInfo.getList();
        if(invitePhoneList!=null && invitePhoneList.size()>0){
            for (int i=0;i<invitePhoneList.size();i++){
                invitePhoneNumbers.add(invitePhoneList.get(i));
            }
        }
    }
    @Override
    protected ArrayList<ContactsInfo> doInBackground(Void... params) {
        ArrayList<ContactsInfo> returnContactsList =  loadContacts(MainActivity._instance);
        return returnContactsList;
    }

    @Override
    protected void onPostExecute(ArrayList<ContactsInfo> contactsInfos) {
        super.onPostExecute(contactsInfos);
        // The activity may be gone when the background work ends, so each step is checked. The
        // frame's first child is cast to FriendInviteLayout and gets the list, which is null when
        // the contacts query gave no cursor or no rows.
        if(MainActivity._instance!=null) {
            FrameLayout inviteframeLayout = (FrameLayout) MainActivity._instance.findViewById(R.id.friendinvitelayout);
            if (inviteframeLayout != null && inviteframeLayout.getChildCount() > 0) {
                FriendInviteLayout inviteLayout = (FriendInviteLayout) inviteframeLayout.getChildAt(0);
                if(inviteLayout!=null){
                    inviteLayout.loadContact(contactsInfos);
                }
            }
        }
    }
    @Override
    protected void onCancelled(ArrayList<ContactsInfo> contactsInfos) {
        super.onCancelled(contactsInfos);
    }
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    //모든 주소록 정보 로드 (초대한 번호가 있는 연락처는 제외)
    private ArrayList<ContactsInfo> loadContacts(Context context) {
        // Queries every contact, then runs a second query for the numbers of each contact flagged
        // as having one. A contact is left out when it has no numbers, when its number query is
        // empty, when it holds any invited number, or when processing it throws. Returns null
        // rather than an empty list when the first query yields no cursor or no rows.
        CustomLog.d(TAG, "getContactsDataAll start ");
        ArrayList<ContactsInfo> contactsInfoList = new ArrayList<ContactsInfo>();
        Uri contactsURI = ContactsContract.Contacts.CONTENT_URI;
        String[] projection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER};
        Cursor cursor_contacts = context.getContentResolver().query(contactsURI, projection, null, null, null);
        if (cursor_contacts == null) {
            contactsInfoList = null;
        } else if (cursor_contacts.getCount() == 0) {
            CustomLog.d(TAG, "getContactsDataAll cursor Count 0");
            cursor_contacts.close();
            contactsInfoList = null;
        } else {
            // The do-while needs moveToFirst before it starts, and that call succeeds because the
            // count was checked to be above zero.
            cursor_contacts.moveToFirst();
            do {
                CustomLog.d(TAG, "=============================");
                CustomLog.d(TAG, "getContactsDataAll ID = " + cursor_contacts.getString(cursor_contacts.getColumnIndex(ContactsContract.Contacts._ID)));
                CustomLog.d(TAG, "getContactsDataAll DISPLAY_NAME = " + cursor_contacts.getString(cursor_contacts.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                CustomLog.d(TAG, "getContactsDataAll HAS_PHONE_NUMBER = " + cursor_contacts.getString(cursor_contacts.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
                // This holds the contact _ID, which is used both in the number query's selection
                // and as the photo lookup id.
                String _phoneNumber_idx = cursor_contacts.getString(cursor_contacts.getColumnIndex(ContactsContract.Contacts._ID));
                String displayName_idx = cursor_contacts.getString(cursor_contacts.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String phonenumber_count_idx = cursor_contacts.getString(cursor_contacts.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                // HAS_PHONE_NUMBER is read as a string, so only the exact text "1" counts.
                if (phonenumber_count_idx.equals("1")) {
                    Uri PHONE_CONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                    String PHONE_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
                    // The id is placed straight into the selection: id 42 gives the CONTACT_ID
                    // column name followed by "= 42".
                    String selection = PHONE_CONTACT_ID + "= " + _phoneNumber_idx;
                    String[] phoneNumberproject = {ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER};
                    try {
                        Cursor cursor_phoneNumber = context.getContentResolver().query(PHONE_CONTENT_URI, phoneNumberproject, selection, null, null);
                        if (cursor_phoneNumber.getCount() == 0) {
                            CustomLog.d(TAG, "getContactsDataAll cursor_phoneNumber count is 0");
                            // Inside the do-while, the continue below jumps to the while
                            // condition, so moveToNext still advances to the next contact. Only
                            // the closing separator log is skipped.
                            cursor_phoneNumber.close();
                            // 번호가 없는 연락처는 건너뜀
                            continue;
                        } else {
                            cursor_phoneNumber.moveToFirst();
                            CustomLog.d(TAG, "getContactsDataAll PHONE_NUMBER_COUNT = " + cursor_phoneNumber.getCount());
                            // The first number returned becomes the default number, whatever its
                            // type.
                            String str_default_phone_number = null;
                            int phone_type;
                            String phone_number;
                            boolean invited = false;
                            ArrayList<ContactsInfo.PhoneInfo> phoneInfoList = new ArrayList<ContactsInfo.PhoneInfo>();
                            do {
                                // -1 is passed as the fallback for a TYPE that does not parse, and
                                // that value then falls into the catch-all branch below.
                                phone_type = NumberUtils.toInt(cursor_phoneNumber.getString(cursor_phoneNumber.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)), -1);
                                phone_number = cursor_phoneNumber.getString(cursor_phoneNumber.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                // One invited number excludes the whole contact. The break leaves
                                // the number loop early, the cursor is still closed below, and the
                                // continue after that skips the contact.
                                if(isInvited(phone_number)){
                                    invited = true;
                                    break;
                                }
                                // Types 1 to 5 (the platform's home, mobile, work, work fax and
                                // home fax) are stored unchanged. Every other value, including the
                                // -1 fallback, is stored as 6; for example, type 7 becomes 6.
                                if(phone_type == 2) {
                                    phoneInfoList.add(new ContactsInfo.PhoneInfo(phone_number, phone_type));
                                } else if(phone_type == 1) {
                                    phoneInfoList.add(new ContactsInfo.PhoneInfo(phone_number, phone_type));
                                } else if(phone_type == 3) {
                                    phoneInfoList.add(new ContactsInfo.PhoneInfo(phone_number, phone_type));
                                } else if(phone_type == 4 || phone_type == 5) {
                                    phoneInfoList.add(new ContactsInfo.PhoneInfo(phone_number, phone_type));
                                } else {
                                    phoneInfoList.add(new ContactsInfo.PhoneInfo(phone_number, 6));
                                }
                                CustomLog.d(TAG, "getContactsDataAll PHONE_NUMBER = " + cursor_phoneNumber.getString(cursor_phoneNumber.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                                if(str_default_phone_number==null){
                                    str_default_phone_number = phone_number;
                                }
                            } while (cursor_phoneNumber.moveToNext());
                            cursor_phoneNumber.close();
                            if(invited){
                                continue;
                            }
                            ContactsInfo _ContactsInfo = new ContactsInfo();
                            // Long.valueOf throws if the id is not numeric, and the catch below
                            // then skips this contact. The photo is null when the contact has
                            // none.
                            _ContactsInfo.image = loadContactPhoto(Long.valueOf(_phoneNumber_idx));
                            _ContactsInfo.str_ID = _phoneNumber_idx;
                            _ContactsInfo.str_Display_Name = displayName_idx;
                            _ContactsInfo.str_default_phone_number = str_default_phone_number;
                            _ContactsInfo.phoneInfoList = phoneInfoList;
                            contactsInfoList.add(_ContactsInfo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    CustomLog.d(TAG, "getContactsDataAll PHONE_NUMBER_COUNT = 0");
                    CustomLog.d(TAG, "getContactsDataAll PHONE_NUMBER = " + null);
                }
                CustomLog.d(TAG, "=============================");
            } while (cursor_contacts.moveToNext());
            cursor_contacts.close();
        }
        return contactsInfoList;
    }

    //사진 가져오기
    private Bitmap loadContactPhoto(long contactId) {
        // Builds the contact's URI from its id. openContactPhotoInputStream returns null when the
        // contact has no photo, and the method then returns null.
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        InputStream photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(MainActivity._instance.getContentResolver(),uri);
        Bitmap photo = null;
        if (photoDataStream != null) {
            try {
                photo = BitmapFactory.decodeStream(photoDataStream);
            } finally {
                try {
                    photoDataStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return photo;
    }

    /**
     * Scans the invited numbers in order. Hyphens are removed from the contact's number but not
     * from the stored entries, so "123-456" matches a stored "123456", while a stored "123-456"
     * matches nothing that contains a hyphen.
     */
    private boolean isInvited(String number){
        boolean isInvited = false;
        if(invitePhoneNumbers.size()==0){
            return isInvited;
        }
        Iterator<String> iterator = invitePhoneNumbers.iterator();
        while (iterator.hasNext()){
            String invited = iterator.next();
            if(invited.equals(number.replace("-",""))){
                isInvited = true;
                break;
            }
        }
        return isInvited;
    }
}
