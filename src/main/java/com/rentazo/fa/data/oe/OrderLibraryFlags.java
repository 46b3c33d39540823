package com.rentazo.fa.data.oe;

/**
 * Which fields of an order library entry the user may set (permission flags, field 303) and which
 * the user may change (edit flags, field 305). Each field that the library governs has one bit
 * (UEDIT1_...); fields it does not govern are always allowed.
 */
public class OrderLibraryFlags {

    /** permission flags field of a library entry */
    public static final int PERMISSION_FIELD_ID = 303;

    /** edit flags field of a library entry */
    public static final int MUTABILITY_FIELD_ID = 305;

    private int permissibleFlags;
    private int mutableFlags;

    /** @param libraryMessage an order library entry */
    public OrderLibraryFlags(OEMessage libraryMessage) {
        permissibleFlags = readFlags(libraryMessage, PERMISSION_FIELD_ID);
        mutableFlags = readFlags(libraryMessage, MUTABILITY_FIELD_ID);
    }

    private static int readFlags(OEMessage message, int fieldID) {
        final OEFieldLong field = message.getLong(fieldID);
        return field == null ? 0 : field.getInteger();
    }

    /**
     * @param fieldID an order field
     * @return the library's bit for the field, 0 for a field the library does not govern
     */
    public static int mapFieldID(int fieldID) {
        switch (fieldID) {
        case 22:
            return 0x00000001; // UEDIT1_SIZE
        case 27:
            return 0x00000002; // UEDIT1_OTYPE
        case 309:
            return 0x00000004; // UEDIT1_PEG
        case 61:
            return 0x00000008; // UEDIT1_LMT_PRICE
        case 63:
            return 0x00000010; // UEDIT1_STP_PRICE
        case 42:
            return 0x00000020; // UEDIT1_DEST
        case 169:
            return 0x00000040; // UEDIT1_INSTRUCTION
        case 310:
            return 0x00000080; // UEDIT1_PEGOFFSET
        case 31:
            return 0x00000100; // UEDIT1_TIF
        case 311:
            return 0x00000200; // UEDIT1_DISPLAY
        case 172:
            return 0x00000400; // UEDIT1_MINFILL
        case 157:
        case 159:
            return 0x00000800; // UEDIT1_DISCR_QTY
        case 312:
            return 0x00001000; // UEDIT1_DISP_PRICE
        case 65331:
            return 0x00002000; // UEDIT1_DISP_OFFSET
        case 213:
            return 0x00004000; // UEDIT1_PRIORITY
        case 214:
            return 0x00008000; // UEDIT1_SESSION
        case 87:
            return 0x00010000; // UEDIT1_CASH_MRG
        case 30:
            return 0x00020000; // UEDIT1_PART_AON
        default:
            return 0;
        }
    }

    /** @return true when the user may set the field */
    public boolean isPermissible(int fieldID) {
        final int flag = mapFieldID(fieldID);
        return flag == 0 || (permissibleFlags & flag) != 0;
    }

    /** @return true when the user may change the field */
    public boolean isMutable(int fieldID) {
        final int flag = mapFieldID(fieldID);
        return flag == 0 || (mutableFlags & flag) != 0;
    }

    public void setPermissible(int fieldID, boolean permissible) {
        final int flag = mapFieldID(fieldID);
        permissibleFlags = permissible ? (permissibleFlags | flag) : (permissibleFlags & ~flag);
    }

    /** writes the flags back into the library entry */
    public void putFlagsInMessage(OEMessage libraryMessage) {
        libraryMessage.replaceField(new OEFieldLong(PERMISSION_FIELD_ID, permissibleFlags));
        libraryMessage.replaceField(new OEFieldLong(MUTABILITY_FIELD_ID, mutableFlags));
    }
}
