/*
 * Keeps device settings, calendar appointments and favorites in memory, backed by a key/value
 * table reached through DatabaseHelper. The single instance reads every stored row once when it is
 * built. It sorts each row by key prefix into a plain field, the appointment map keyed by numeric
 * id, or the favorites map keyed by a digit string. Every write goes to the database first, and
 * the in-memory copy changes only when that write reports success, so getters return what was last
 * saved successfully. Appointments can be pruned against the device calendar or a server list,
 * which also removes the matching calendar event.
 */
package com.valtarix.fenrotra.storage;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.valtarix.fenrotra.CalendarAppointmentScheduler;
import com.valtarix.fenrotra.Screen;
import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.entities.AppointmentDetails;
import com.valtarix.fenrotra.entities.FavoriteDetails;
import com.valtarix.fenrotra.entities.ScheduledAppointment;
import com.valtarix.fenrotra.utilities.PermissionUtil;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class DeviceSettingsStorage
{
    /**
     * Row keys in the settings table. Plain settings use the key as is, while appointment and
     * favorite rows use a prefix followed by a numeric id, e.g. CalendarAppointmentDate42 for
     * appointment 42.
     */
    public static final String DEVICE_SETTINGS_APP_ID_KEY = "AppId";
    public static final String DEVICE_SETTINGS_DEVICE_ID_KEY = "DeviceId";
    public static final String DEVICE_SETTINGS_CALENDAR_APPOINTMENT_KEY_PREFIX = "CalendarAppointment";
    public static final String DEVICE_SETTINGS_CALENDAR_APPOINTMENT_ADDRESS_KEY = DEVICE_SETTINGS_CALENDAR_APPOINTMENT_KEY_PREFIX + "Address";
    public static final String DEVICE_SETTINGS_CALENDAR_APPOINTMENT_DATE_KEY = DEVICE_SETTINGS_CALENDAR_APPOINTMENT_KEY_PREFIX + "Date";
    public static final String DEVICE_SETTINGS_CALENDAR_APPOINTMENT_DOCTOR_INDEX_KEY = DEVICE_SETTINGS_CALENDAR_APPOINTMENT_KEY_PREFIX + "DoctorIndex";
    public static final String DEVICE_SETTINGS_CALENDAR_APPOINTMENT_ENDING_TIME_KEY = DEVICE_SETTINGS_CALENDAR_APPOINTMENT_KEY_PREFIX + "EndingTime";
    public static final String DEVICE_SETTINGS_CALENDAR_APPOINTMENT_RECORD_INDEX_KEY = DEVICE_SETTINGS_CALENDAR_APPOINTMENT_KEY_PREFIX + "RecordIndex";
    public static final String DEVICE_SETTINGS_CALENDAR_APPOINTMENT_STARTING_TIME_KEY = DEVICE_SETTINGS_CALENDAR_APPOINTMENT_KEY_PREFIX + "StartingTime";
    public static final String DEVICE_SETTINGS_CALENDAR_APPOINTMENT_PATIENT_ID_KEY = DEVICE_SETTINGS_CALENDAR_APPOINTMENT_KEY_PREFIX + "PatientId";
    public static final String DEVICE_SETTINGS_MAGNETIC_CARD_ID_KEY = "MagneticCardId";
    public static final String DEVICE_SETTINGS_ALIGN_LEFT_KEY = "AlignLeft";

    public static final String DEVICE_SETTINGS_FAVORITE_KEY_PREFIX = "Favorite";
    public static final String DEVICE_SETTINGS_FAVORITE_TYPE_KEY = DEVICE_SETTINGS_FAVORITE_KEY_PREFIX+ "Type";
    public static final String DEVICE_SETTINGS_FAVORITE_INDEX_KEY = DEVICE_SETTINGS_FAVORITE_KEY_PREFIX+ "Index";
    public static final String DEVICE_SETTINGS_FAVORITE_OPERATION_KEY = DEVICE_SETTINGS_FAVORITE_KEY_PREFIX + "Operation";

    /**
     * Created lazily by getInstance or initialize and then reused for the life of the process.
     */
    private static DeviceSettingsStorage _instance = null;
    private final DatabaseHelper /*@NonNull*/ _databaseHelper;
    private String /*@Nullable*/ _appId = null;
    private String /*@Nullable*/ _deviceId = null;
    private String /*@Nullable*/ _magneticCardNumber = null;
    private String /*@Nullable*/ _alignLeft = null;
    /**
     * Keyed by diaryRecordIndex, which is also the suffix of all seven rows belonging to that
     * appointment.
     */
    private final Map<Long, AppointmentDetails> /*@NonNull*/ _appointments = new HashMap<>();
    /**
     * Keyed by the digits of the row suffix when loaded, and by FavoriteDetails.uniqueId when
     * added through setFavoriteDetails.
     */
    private final Map<String, FavoriteDetails> /*@NonNull*/ _favoritesDetails = new HashMap<>();

    private DeviceSettingsStorage(final Context /*@NonNull*/ context)
    {
        // The application context is held instead of the caller's, so the singleton keeps no
        // Activity alive.
        final Context applicationContext = context.getApplicationContext();
        _databaseHelper = new DatabaseHelper(applicationContext);
        // Loading runs in the constructor, so every getter already reflects the stored rows once
        // getInstance returns.
        loadSavedDeviceSettingsFromDatabase();
    }

    /**
     * Returns the cached value, which stays null until a row for this key is loaded or saved.
     */
    public String /*@Nullable*/ getAppId()
    {
        return _appId;
    }

    /**
     * Goes through saveSettingIntoDatabase, so the cached id changes only if the row is written.
     */
    public void setAppId(final String /*@Nullable*/ appId)
    {
        saveSettingIntoDatabase(DEVICE_SETTINGS_APP_ID_KEY, appId);
    }

    public String /*@Nullable*/ getDeviceId()
    {
        return _deviceId;
    }

    public void setDeviceId(final String /*@Nullable*/ deviceId)
    {
        saveSettingIntoDatabase(DEVICE_SETTINGS_DEVICE_ID_KEY, deviceId);
    }

    public String /*@Nullable*/ getMagneticCardId()
    {
        return _magneticCardNumber;
    }

    public String /*@Nullable*/ getAlignLeft()
    {
        return _alignLeft;
    }

    public void setMagneticCardId(final String /*@NonNull*/ magneticCardId)
    {
        saveSettingIntoDatabase(DEVICE_SETTINGS_MAGNETIC_CARD_ID_KEY, magneticCardId);
    }
    
    /**
     * Removes the database row, and clears _alignLeft once the delete succeeds.
     */
    public void deleteAlignLeft()
    {
        if (_databaseHelper.deleteFromDatabase(new String[]{DEVICE_SETTINGS_ALIGN_LEFT_KEY}))
        {
            _alignLeft = null;
        }
    }

    /**
     * Writes the seven fields as separate rows suffixed with diaryRecordIndex. The && chain stops
     * at the first failed write, so earlier rows stay written and later ones are not attempted.
     * The in-memory map is updated only when all seven writes succeed.
     */
    public void setScheduledAppointment(final AppointmentDetails adToStore)
    {
        final long id = adToStore.diaryRecordIndex;

        if (_databaseHelper.saveSettingIntoDatabase
        (
            DEVICE_SETTINGS_CALENDAR_APPOINTMENT_ADDRESS_KEY + id,
            adToStore.address
        )
        &&
        _databaseHelper.saveSettingIntoDatabase
        (
            DEVICE_SETTINGS_CALENDAR_APPOINTMENT_DATE_KEY + id,
            adToStore.date
        )
        &&
        _databaseHelper.saveSettingIntoDatabase
        (
            DEVICE_SETTINGS_CALENDAR_APPOINTMENT_DOCTOR_INDEX_KEY + id,
            adToStore.doctorIndex
        )
        &&
        _databaseHelper.saveSettingIntoDatabase
        (
            DEVICE_SETTINGS_CALENDAR_APPOINTMENT_ENDING_TIME_KEY + id,
            adToStore.endingTime
        )
        &&
        _databaseHelper.saveSettingIntoDatabase
        (
            DEVICE_SETTINGS_CALENDAR_APPOINTMENT_RECORD_INDEX_KEY + id,
            Long.toString(adToStore.diaryRecordIndex)
        )
        &&
        _databaseHelper.saveSettingIntoDatabase
        (
            DEVICE_SETTINGS_CALENDAR_APPOINTMENT_STARTING_TIME_KEY + id,
            adToStore.startingTime
        )
                &&
                _databaseHelper.saveSettingIntoDatabase
        (
            DEVICE_SETTINGS_CALENDAR_APPOINTMENT_PATIENT_ID_KEY + id,
            adToStore.patientId
        )
        )
        {
            _appointments.put(id, adToStore);
        }
    }

    /**
     * Creates the instance on the first call; later calls ignore the context and return the same
     * object.
     */
    public static DeviceSettingsStorage getInstance(final /*@NonNull*/ Context context)
    {
        if (!isInitialized())
        {
            initialize(context);
        }

        return _instance;
    }

    public static boolean isInitialized()
    {
        return _instance != null;
    }

    /**
     * Does nothing when an instance already exists, so a second context is never used.
     */
    public static void initialize(final /*@NonNull*/ Context context)
    {
        if (_instance == null)
        {
            _instance = new DeviceSettingsStorage(context);
        }
    }

    /**
     * Rows arrive in the map's iteration order, so the fields of one appointment can come in any
     * order. Each row fills one field of the object for its id, creating that object the first
     * time the id is seen.
     */
    private void loadSavedDeviceSettingsFromDatabase()
    {
        final HashMap<String/*key*/, String/*value*/> settings = _databaseHelper.loadSavedDeviceSettingsFromDatabase();

        for (final Map.Entry<String, String> entry: settings.entrySet())
        {
            final String key = entry.getKey();
            final String value = entry.getValue();

            // Stripping every non-digit turns CalendarAppointmentEndingTime57 into 57. A prefixed
            // key with no digits would make parseLong throw NumberFormatException.
            if (key.startsWith(DEVICE_SETTINGS_CALENDAR_APPOINTMENT_KEY_PREFIX))
            {
                // The appointment id is the numeric suffix of the key
                final long id = Long.parseLong(key.replaceAll("\\D+",""));

                try
                {
                    // For an id not yet in the map, get returns null and the field assignment
                    // inside updateAppointmentDetailsObj throws NullPointerException. The catch
                    // below handles that case by creating the object.
                    final AppointmentDetails ad = _appointments.get(id);
                    updateAppointmentDetailsObj(ad, key, value);
                }
                catch (NullPointerException e)
                {
                    // No entry for this id yet
                    final AppointmentDetails newAD = new AppointmentDetails();
                    updateAppointmentDetailsObj(newAD, key, value);
                    _appointments.put(id, newAD);
                }
            }
            else if (key.startsWith(DEVICE_SETTINGS_FAVORITE_KEY_PREFIX))
            {
                // Favorite ids stay strings, so FavoriteType3 maps to "3", the same form
                // getFavoriteData looks up.
                final String id = key.replaceAll("\\D+","");
                try
                {
                    final FavoriteDetails fd = _favoritesDetails.get(id);
                    loadFavoriteDetailsObj(fd, key, value);
                }
                catch (NullPointerException e)
                {
                    final FavoriteDetails newFD = new FavoriteDetails();
                    loadFavoriteDetailsObj(newFD, key, value);
                    _favoritesDetails.put(id, newFD);
                }
            }
            else
            {
                // Keys with neither prefix go to the plain fields, and unknown keys are dropped
                // there.
                saveToLocalVariable (key, value);
            }
        }
    }

    /**
     * Picks the field by the key's prefix. None of the seven field names is a prefix of another,
     * so the order of the checks does not change the result. Only the record-index value is
     * parsed, and a non-numeric value throws NumberFormatException.
     */
    private void updateAppointmentDetailsObj(final AppointmentDetails /*@NonNull*/ ad, final String /*@NonNull*/ key, final String /*@NonNull*/ value)
    {
        if (key.startsWith(DEVICE_SETTINGS_CALENDAR_APPOINTMENT_ADDRESS_KEY))
        {
            ad.address = value;
        }
        else if (key.startsWith(DEVICE_SETTINGS_CALENDAR_APPOINTMENT_DATE_KEY))
        {
            ad.date = value;
        }
        else if (key.startsWith(DEVICE_SETTINGS_CALENDAR_APPOINTMENT_DOCTOR_INDEX_KEY))
        {
            ad.doctorIndex = value;
        }
        else if (key.startsWith(DEVICE_SETTINGS_CALENDAR_APPOINTMENT_ENDING_TIME_KEY))
        {
            ad.endingTime = value;
        }
        else if (key.startsWith(DEVICE_SETTINGS_CALENDAR_APPOINTMENT_RECORD_INDEX_KEY))
        {
            ad.diaryRecordIndex = Long.parseLong(value);
        }
        else if (key.startsWith(DEVICE_SETTINGS_CALENDAR_APPOINTMENT_STARTING_TIME_KEY))
        {
            ad.startingTime = value;
        }
        else if (key.startsWith(DEVICE_SETTINGS_CALENDAR_APPOINTMENT_PATIENT_ID_KEY))
        {
            ad.patientId = value;
        }

    }
    
    /**
     * Only the four plain keys are cached; any other key is ignored.
     */
    private void saveToLocalVariable (final /*@NonNull*/ String key, final /*@Nullable*/ String value)
    {
        if (DEVICE_SETTINGS_APP_ID_KEY.equals(key))
        {
            _appId = value;
        }
        else if (DEVICE_SETTINGS_DEVICE_ID_KEY.equals(key))
        {
            _deviceId = value;
        }
        else if (DEVICE_SETTINGS_MAGNETIC_CARD_ID_KEY.equals(key))
        {
            _magneticCardNumber = value;
        }
        else if (DEVICE_SETTINGS_ALIGN_LEFT_KEY.equals(key))
        {
            _alignLeft = value;
        }
    }

    /**
     * Callers may pass any key. For keys other than the four plain ones the row is stored but no
     * field changes.
     */
    public void saveSettingIntoDatabase(final /*@NonNull*/ String key, final String value)
    {
        if (_databaseHelper.saveSettingIntoDatabase(key, value))
        {
            saveToLocalVariable(key, value);
        }
    }

    /**
     * Only the database is cleared; the cached fields and maps keep their current values.
     */
    public void clearDatabase()
    {
        _databaseHelper.clearDatabase();
    }

    /**
     * The cast requires ctx to be a Screen. Nothing happens unless calendar access is permitted
     * and the delete of all seven rows succeeds. Only then is the appointment dropped from memory
     * and its calendar event removed under the same id.
     */
    public void deleteAppointmentFromDatabase(final /*@NonNull*/ Context ctx, final long uniqueId)
    {
        boolean res = ((Screen) ctx).isCalendarAccessPermitted(false);
        if(res && _databaseHelper.deleteFromDatabase
        (
                new String[]
                {
                        DEVICE_SETTINGS_CALENDAR_APPOINTMENT_ADDRESS_KEY + uniqueId,
                        DEVICE_SETTINGS_CALENDAR_APPOINTMENT_DATE_KEY + uniqueId,
                        DEVICE_SETTINGS_CALENDAR_APPOINTMENT_DOCTOR_INDEX_KEY + uniqueId,
                        DEVICE_SETTINGS_CALENDAR_APPOINTMENT_ENDING_TIME_KEY + uniqueId,
                        DEVICE_SETTINGS_CALENDAR_APPOINTMENT_STARTING_TIME_KEY + uniqueId,
                        DEVICE_SETTINGS_CALENDAR_APPOINTMENT_RECORD_INDEX_KEY + uniqueId,
                        DEVICE_SETTINGS_CALENDAR_APPOINTMENT_PATIENT_ID_KEY + uniqueId
                }
        )
        )
        {
            _appointments.remove(uniqueId);
            CalendarAppointmentScheduler.deleteFromCalendar(ctx, uniqueId);
        }
    }

    /**
     * Scans every event id in the calendar provider and reports whether one equals
     * ad.diaryRecordIndex. A null or empty cursor gives false, and the cursor is closed in both
     * cases.
     */
    private boolean checkSpecificAppointment(final Context context, final AppointmentDetails ad)
    {
        boolean appointmentFoundInCalendar = false;
        final ContentResolver cr = context.getContentResolver();
        final String[] projection = new String[]{CalendarContract.Events._ID};
        final Cursor cursor = cr.query(Uri.parse("content://com.android.calendar/events"), projection, null, null, null);
        if(cursor != null && cursor.moveToFirst())
        {
            final int numOfEvents = cursor.getCount();
            long diaryRecordIndex = -1;
            // moveToFirst already placed the cursor on row 0, so each pass reads before advancing,
            // and the loop runs at most getCount times.
            for(int i = 0; i < numOfEvents; ++i)
            {
                diaryRecordIndex = cursor.getLong(0);
                if (diaryRecordIndex == ad.diaryRecordIndex)
                {
                    appointmentFoundInCalendar = true;
                    break;
                }
                else
                {
                    cursor.moveToNext();
                }
            }
        }
        if (cursor != null)
        {
            cursor.close();
        }

        return appointmentFoundInCalendar;
    }

    public void checkDatabaseVsCalendar(final /*@NonNull*/ Context ctx)
    {
        // Ids are gathered first and deleted afterwards because deleteAppointmentFromDatabase
        // removes from _appointments. Removing while iterating its keySet would throw
        // ConcurrentModificationException.
        final List<Long> idsToDelete = new LinkedList<>();
        final Collection<Long> keys = _appointments.keySet();
        final Iterator<Long> iter = keys.iterator();
        while (iter.hasNext())
        {
            final long key = iter.next();
            if (!checkSpecificAppointment(ctx, _appointments.get(key)))
            {
                idsToDelete.add(key);
            }
        }

        final int numOfElementsToDelete = idsToDelete.size();
        for (int i = 0; i < numOfElementsToDelete; ++i)
        {
            deleteAppointmentFromDatabase(ctx, idsToDelete.get(i));
        }
    }
    
    /**
     * Keeps only those appointments of the current user that match one of the server's
     * appointments. The match compares the diary index computed from each server entry with the
     * stored diaryRecordIndex. Appointments of other patients are left untouched.
     */
    public void checkDatabaseVsServer(final /*@NonNull*/ Context ctx, final Serializable[] scheduledAppointments)
    {
        final StaticDataManager sdm = StaticDataManager.getInstance();
        final List<Long> idsToDelete = new LinkedList<>();
        final Collection<Long> keys = _appointments.keySet();
        final String[] PERMISSIONS_CALENDAR =
        {
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR
        };
        final Iterator<Long> iter = keys.iterator();
        while (iter.hasNext())
        {
            final long key = iter.next();
            final AppointmentDetails ad = _appointments.get(key);
            // Calls equals on the current user's id, so that id must not be null.
            if (sdm._userInfo.id.equals(ad.patientId))
            {
                boolean appointmentLocatedInServer = false;
                // When the array is null or either calendar permission is missing, the search is
                // skipped and the flag stays false, so the appointment is queued for deletion.
                if (scheduledAppointments != null && PermissionUtil.hasSelfPermission((Activity)ctx, PERMISSIONS_CALENDAR))
                {
                    for (final Serializable scheduledAppointment: scheduledAppointments)
                    {
                        final ScheduledAppointment sa = (ScheduledAppointment)scheduledAppointment;
                        // The server date is split on "/" and the times on ":" before they are
                        // turned into the index compared with diaryRecordIndex.
                        final long appointmentUniqueId = AppointmentDetails.getDiaryIndex(ctx, sa.index, sa.date.split("/"), sa.startTime.split(":"), sa.endTime.split(":"));
                        if (appointmentUniqueId == ad.diaryRecordIndex)
                        {
                            appointmentLocatedInServer = true;
                            break;
                        }
                    }
                }
                
                if (!appointmentLocatedInServer)
                {
                    idsToDelete.add(key);
                }
            }
        }

        // Deletion is deferred for the same reason as in checkDatabaseVsCalendar, and each call
        // still checks calendar access on its own.
        final int numOfElementsToDelete = idsToDelete.size();
        for (int i = 0; i < numOfElementsToDelete; ++i)
        {
            deleteAppointmentFromDatabase(ctx, idsToDelete.get(i));
        }
    }

    /**
     * Rows are suffixed with the current number of favorites. For example, with two stored, the
     * new rows are FavoriteOperation2, FavoriteType2 and FavoriteIndex2. The map entry is added
     * under fd.uniqueId only when all three writes succeed.
     */
    public void setFavoriteDetails(final FavoriteDetails fd)
    {
        final int position = _favoritesDetails.size();
        if (_databaseHelper.saveSettingIntoDatabase
        (
                DEVICE_SETTINGS_FAVORITE_OPERATION_KEY + position,
                fd.operation
        )
        &&
        _databaseHelper.saveSettingIntoDatabase
        (
            DEVICE_SETTINGS_FAVORITE_TYPE_KEY + position,
            fd.type
        )
        &&
        _databaseHelper.saveSettingIntoDatabase
        (
            DEVICE_SETTINGS_FAVORITE_INDEX_KEY + position,
            fd.index
        )
        )
        {
            _favoritesDetails.put(fd.uniqueId, fd);
        }
    }
    
    /**
     * Looks up by the decimal string of position, matching the keys built while loading.
     */
    public FavoriteDetails getFavoriteData(final int position)
    {
        return _favoritesDetails.get(String.valueOf(position));
    }

    /**
     * Uses the same prefix dispatch as for appointments; keys matching none of the three are
     * ignored.
     */
    private void loadFavoriteDetailsObj(final FavoriteDetails fd, final String key, final String value)
    {
        if (key.startsWith(DEVICE_SETTINGS_FAVORITE_OPERATION_KEY))
        {
            fd.operation = value;
        }
        else if (key.startsWith(DEVICE_SETTINGS_FAVORITE_TYPE_KEY))
        {
            fd.type = value;
        }
        else if (key.startsWith(DEVICE_SETTINGS_FAVORITE_INDEX_KEY))
        {
            fd.index = value;
        }
    }

    /**
     * The entry under uniqueId is removed from the map only when the delete of the listed rows
     * reports success.
     */
    public void deleteFavoriteRequestFromDatabase(final FavoriteDetails requestToDelete)
    {
        final String id = requestToDelete.uniqueId;
        if (_databaseHelper.deleteFromDatabase
        (
            new String[]
            {
                DEVICE_SETTINGS_CALENDAR_APPOINTMENT_ADDRESS_KEY + id,
                DEVICE_SETTINGS_CALENDAR_APPOINTMENT_DATE_KEY + id,
                DEVICE_SETTINGS_CALENDAR_APPOINTMENT_DOCTOR_INDEX_KEY + id,
                DEVICE_SETTINGS_CALENDAR_APPOINTMENT_ENDING_TIME_KEY + id,
                DEVICE_SETTINGS_CALENDAR_APPOINTMENT_STARTING_TIME_KEY + id,
                DEVICE_SETTINGS_CALENDAR_APPOINTMENT_RECORD_INDEX_KEY + id,
                DEVICE_SETTINGS_CALENDAR_APPOINTMENT_PATIENT_ID_KEY + id
            }
        )
        )
        {
            _favoritesDetails.remove(id);
        }
    }
}
