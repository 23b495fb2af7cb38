/*
 * Reads and builds privilege strings in which each character position is one permission flag. The
 * *_FLAG constants give the position numbers. Each can... method tests one position, either on a
 * raw string or on the string that SurUtil.getFilePrivs2 derives from a FileInfo. The static block
 * also builds a labelled list of operations for the flags that have user-facing names. The
 * builders return 14-character strings, and isSubsetOf compares two strings flag by flag.
 */
package business.solroza.utils;

import android.text.TextUtils;

import business.solroza.R;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.ShareFileInfo;
import com.obnotro.utils.FormatUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class PrivilegeUtils
{
    /**
     * Character index of each flag within a privilege string. A non-empty string shorter than
     * index+1 never grants that flag.
     */
    private static final int CREATE_FLAG = 0;
    private static final int UPLOAD_FLAG = 1;
    private static final int DOWNLOAD_FLAG = 2;
    private static final int FLAG_3 = 3;
    private static final int FLAG_4 = 4;
    private static final int DELETE_FLAG = 5;
    private static final int RENAME_FLAG = 6;
    private static final int COPY_FLAG = 7;
    private static final int FLAG_8 = 8;
    private static final int END_FLAG = 9;
    private static final int VEREION_FLAG = 10;
    private static final int LINK_SHARE_FLAG = 11;
    private static final int PREVIEW_FLAG = 12;

    /**
     * Pairs a localized label with the flag index it controls.
     */
    public static class Operation
    {
        private String label;
        private int code;

        public Operation(String label, int code)
        {
            this.label = label;
            this.code = code;
        }

        public String getLabel()
        {
            return label;
        }

        public int getCode()
        {
            return code;
        }
    }

    public static Hashtable<Integer, Operation> operationsByCode;

    /**
     * Operations in display order. Flags 3, 4, 8 and 9 have no entry here.
     */
    public static List<Operation> operations;

    /**
     * FormatUtils resolves the labels once, when the class is first loaded, and each Operation
     * keeps that String afterwards.
     */
    static
    {
        operationsByCode = new Hashtable<Integer, Operation>();
        operations = new ArrayList<Operation>();
        final Operation create = new Operation(FormatUtils
                .getStringRes(R.string.create), CREATE_FLAG);
        operations.add(create);

        final Operation upload = new Operation(FormatUtils
                .getStringRes(R.string.upload), UPLOAD_FLAG);
        operations.add(upload);

        final Operation download = new Operation(FormatUtils
                .getStringRes(R.string.download), DOWNLOAD_FLAG);
        operations.add(download);

        final Operation delete = new Operation(FormatUtils
                .getStringRes(R.string.delete), DELETE_FLAG);
        operations.add(delete);

        final Operation rename = new Operation(FormatUtils
                .getStringRes(R.string.rename), RENAME_FLAG);
        operations.add(rename);

        final Operation copy = new Operation(FormatUtils
                .getStringRes(R.string.copy), COPY_FLAG);
        operations.add(copy);

        final Operation version = new Operation(
                FormatUtils.getStringRes(R.string.version), VEREION_FLAG);
        operations.add(version);

        final Operation shareLink = new Operation(FormatUtils
                .getStringRes(R.string.share_link), LINK_SHARE_FLAG);
        operations.add(shareLink);

        final Operation preview = new Operation(FormatUtils
                .getStringRes(R.string.preview), PREVIEW_FLAG);
        operations.add(preview);
    }

    public static String getDefaultPrivs()
    {
        // Defaults to all zeros rather than an empty string, because hasFlag treats an empty
        // string as granting every flag.
        return getNoPrivs();
    }

    public static String getSharePrivs(ShareFileInfo info)
    {
        // A null share or a folder gets no privileges. Otherwise the share's own string is used as
        // stored.
        return (info == null) || (SurUtil.isFolder(info)) ? getNoPrivs() : info.getSharefilePrivs();
    }

    private static boolean hasFileFlag(FileInfo fileInfo, int flag)
    {
        final String priv = SurUtil.getFilePrivs2(fileInfo);
        return hasFlag(priv, flag);
    }

    public static boolean canUpload(FileInfo fileInfo)
    {
        return hasFileFlag(fileInfo, UPLOAD_FLAG);
    }

    public static boolean canDownload(FileInfo fileInfo)
    {
        return hasFileFlag(fileInfo, DOWNLOAD_FLAG);
    }

    public static boolean canCopy(FileInfo fileInfo)
    {
        return hasFileFlag(fileInfo, COPY_FLAG);
    }

    public static boolean canAccessFlag9(FileInfo fileInfo)
    {
        return hasFileFlag(fileInfo, END_FLAG);
    }

    public static boolean canPreview(FileInfo fileInfo)
    {
        return hasFileFlag(fileInfo, PREVIEW_FLAG);
    }
    
    public static boolean canCreate(String priv)
    {
        return hasFlag(priv, CREATE_FLAG);
    }

    public static boolean canUpload(String priv)
    {
        return hasFlag(priv, UPLOAD_FLAG);
    }

    public static boolean canDownload(String priv)
    {
        return hasFlag(priv, DOWNLOAD_FLAG);
    }

    public static boolean canAccessFlag3(String priv)
    {
        return hasFlag(priv, FLAG_3);
    }

    public static boolean canAccessFlag4(String priv)
    {
        return hasFlag(priv, FLAG_4);
    }

    public static boolean canDelete(String priv)
    {
        return hasFlag(priv, DELETE_FLAG);
    }

    public static boolean canRename(String priv)
    {
        return hasFlag(priv, RENAME_FLAG);
    }

    public static boolean canCopy(String priv)
    {
        return hasFlag(priv, COPY_FLAG);
    }

    public static boolean canAccessFlag8(String priv)
    {
        return hasFlag(priv, FLAG_8);
    }

    public static boolean canVersion(String priv)
    {
        return hasFlag(priv, VEREION_FLAG);
    }

    public static boolean canShareLink(String priv)
    {
        return hasFlag(priv, LINK_SHARE_FLAG);
    }

    // Each character of a privilege string is one flag ('1' = granted); an empty string grants everything.
    public static boolean hasFlag(String priv, int flag)
    {
        // Null also lands here, because TextUtils.isEmpty treats null as empty.
        if (TextUtils.isEmpty(priv))
        {
            return true;
        }
        try
        {
            // A flag past the end of the string, or a negative flag, throws here and is reported
            // as not granted. For example, hasFlag("111", 5) is false.
            Character c = Character.valueOf(priv.charAt(flag));
            // Only '1' grants the flag; '0' or any other character denies it.
            if (c == '1')
            {
                return true;
            }
        } catch (IndexOutOfBoundsException e)
        {
            return false;
        }

        return false;
    }

    public static String getNoPrivs()
    {
        return "00000000000000";
    }

    public static String buildPrivs(boolean canDownload, boolean canCopy, boolean canPreview)
    {
        // Only positions 2, 7 and 12 can be set. For example, buildPrivs(true, false, true) gives
        // "00100000000010".
        return "00" + (canDownload ? "1" : "0") + "0000" + (canCopy ? "1" : "0") + "0000"
                + (canPreview ? "1" : "0") + "0";
    }

    public static String getLinkSharePrivs()
    {
        // Grants only position 3, so canAccessFlag3 is the only check that returns true for this
        // string.
        return "00010000000000";
    }

    public static boolean isSubsetOf(String base, String target)
    {
        // Walks the target's positions, and every flag granted in target must also be granted by
        // base. An empty target returns true at once, and an empty base grants everything. For
        // example, base "11100111111111" with target "00010000000000" fails at index 3.
        for (int i = 0; i < target.length(); i++)
        {
            if (hasFlag(target, i) && !hasFlag(base, i))
            {
                return false;
            }
        }

        return true;
    }
    
    public static String getUserPrivs()
    {
        // Grants every flag except positions 3 and 4.
        return "11100111111111";
    }

    public static String getAllPrivs()
    {
    	return "11111111111111";
    }
}
