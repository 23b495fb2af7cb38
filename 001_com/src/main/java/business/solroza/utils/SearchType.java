/*
 * Defines the search and sort options for a file list. It has comparators that order LocalFileInfo
 * objects in memory, and enum groups whose constants each give a string resource id and a
 * parameter string, and in most groups SQL text for two SurFileDao queries and one DownloadDao
 * query. Each holder class builds a list of its enum constants once and then returns that same
 * list, which sets the order the options are offered in. Sort constants give ordering terms and a
 * comparator, and all of them read and flip one shared static direction flag. Date, Type and Size
 * constants give either nothing or a fragment that starts with AND, meant to be appended after an
 * existing condition, and the Type fragments are rebuilt from FileIconLoader.extensionTypes on
 * every call.
 */
package business.solroza.utils;

import business.solroza.R;

import com.obnotro.bean3.LocalFileInfo;
import com.obnotro.storage.greenDao.DownloadDao;
import com.obnotro.storage.greenDao.SurFileDao;
import com.obnotro.utils.FormatUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Only a container: it has no instance state, just static comparators, a helper, shared interfaces
 * and option groups that each pair a holder class with an enum.
 */
public class SearchType {

    /**
     * Raw Comparator that casts both arguments to LocalFileInfo, so sorting a list of any other
     * type throws ClassCastException. Directories always come before files, and within each kind
     * names are compared with case ignored.
     */
    public static Comparator NAME_COMPARATOR = new BaseFileComparator() {

        public int compareSameKind(LocalFileInfo object1,
                                          LocalFileInfo object2) {
            // Case-insensitive, so "Readme" and "readme" compare as 0 and their order is left to
            // the sort algorithm. A null name on the first object would throw here.
            return object1.getFileName().compareToIgnoreCase(
                    object2.getFileName());
        }

    };

    /**
     * Directories first, then ascending by size: sizes 300 and 500 give 300 - 500 = -200, which
     * becomes -1, so the 300 entry sorts first.
     */
    public static Comparator SIZE_COMPARATOR = new BaseFileComparator() {
        @Override
        protected int compareSameKind(LocalFileInfo object1, LocalFileInfo object2) {
            // The difference is kept as a long and reduced to a sign, because casting it straight
            // to int can lose the sign: a difference of 4294967296 would cast to 0 and wrongly
            // report the two entries as equal.
            long c = object1.getFileSize() - object2.getFileSize();
            return compareSign(c);
        }
    };

    /**
     * Directories first, then newest first: the operands are swapped compared with
     * SIZE_COMPARATOR, so a larger modified date sorts earlier.
     */
    public static Comparator TIME_COMPARATOR = new BaseFileComparator() {
        @Override
        protected int compareSameKind(LocalFileInfo object1, LocalFileInfo object2) {
            // With object1 modified at 2000 and object2 at 1000, c = 1000 - 2000 = -1000 and the
            // result is -1, so the newer object1 is placed first.
            long c = object2.getModifiedDate() - object1.getModifiedDate();
            return  compareSign(c);
        }
    };

    /**
     * Template for the three comparators above: compare() puts directories ahead of files, and
     * only pairs of the same kind reach the subclass's compareSameKind.
     */
    private abstract static class BaseFileComparator implements Comparator {
        public int compare(Object object1, Object object2) {
            // The unchecked casts are why every element handed to these comparators must be a
            // LocalFileInfo.
            return compareDirsFirst((LocalFileInfo) object1, (LocalFileInfo) object2);
        }

        /**
         * 文件夹优先排序
         */
        public int compareDirsFirst(LocalFileInfo object1, LocalFileInfo object2) {
            // Two directories or two files: neither kind outranks the other, so the subclass's
            // rule decides.
            if (object1.isDir() == object2.isDir()) {
                return compareSameKind(object1, object2);
            }
            // Kinds differ: a negative result puts object1 first when it is the directory;
            // otherwise object2 is the directory and object1 goes after it.
            return object1.isDir() ? -1 : 1;
        }
        /**
         * 不同排序方法的排序比较
         */
        protected abstract int compareSameKind(LocalFileInfo object1, LocalFileInfo object2);
    }

    /**
     * Maps any long to -1, 0 or 1 so the comparators can return a valid int without overflow:
     * 5000000000 gives 1, -7 gives -1, 0 gives 0.
     */
    private static int compareSign(long c) {
        return c > 0 ? 1 : (c < 0 ? -1 : 0);
    }

    /**
     * Implemented by options that can sort an in-memory list as well as a database query; only
     * SortEnum implements it here.
     */
    public interface FileSort extends Serializable {
        Comparator getSortComparator();
    }

    /**
     * Direction control for sort options. In SortEnum every constant backs this with the one
     * static flag in Sort, so the direction is not stored per constant.
     */
    public interface SurSort extends Serializable {
        /**
         * 改变升降顺序属性
         *
         * @return 当前顺序
         */
        boolean changeIsUp();

        /**
         * 获取当前的顺序属性
         *
         * @return 当前顺序
         */
        boolean isUp();
    }

    /**
     * SQL text for three queries: getFileDBStr and getFolderDBStr build on SurFileDao column names
     * and getDownloadFileDBStr on DownloadDao column names. Callers splice the returned text into
     * their query as it is.
     */
    public interface SurDBStr extends Serializable {

        String getFileDBStr();

        String getFolderDBStr();

        String getDownloadFileDBStr();
    }

    /**
     * Pairs each option with a parameter string and an int resource id; the ids returned here all
     * come from R.string.
     */
    public interface StringRes extends Serializable {
        String getParameterString();

        int getStringRes();
    }

    /**
     * Sort option group. Its static state (the direction flag and the cached list) is shared by
     * every constant and is not part of any serialized instance, because static fields are not
     * serialized.
     */
    public static class Sort implements Serializable {
        /**
         * The spaces on both sides let these be appended straight after a column name and before a
         * following comma or term with no extra separator.
         */
        private static final String DESC = " desc ";
        private static final String ASC = " asc ";

        /**
         * Shared ascending flag for all sort constants; false (the default) means descending.
         * Flipping it through TIME also reverses SIZE and TITLE.
         */
        private static boolean isUp = false;

        /**
         * Built on the first getEnums call and then kept for the life of the class.
         */
        private static ArrayList<SortEnum> list = null;

        /**
         * Returns the same list instance every call, in the order SIZE, TIME, TITLE, which differs
         * from declaration order; a caller that changes the list changes it for every later
         * caller.
         */
        public static ArrayList<SortEnum> getEnums() {
            if (list == null) {
                list = new ArrayList<>();
                list.add(SortEnum.SIZE);
                list.add(SortEnum.TIME);
                list.add(SortEnum.TITLE);
            }
            return list;
        }

        /**
         * Each constant gives a comparator for local lists, ordering terms for the two SurFileDao
         * queries and the DownloadDao query, a parameter string and a label resource, all
         * following the shared isUp flag.
         */
        public enum SortEnum implements FileSort, StringRes,
                SurDBStr, SurSort {
            TIME {
                @Override
                public String getParameterString() {
                    // With isUp false this gives "fileType:asc,fileUpdateTime:desc"; the type key
                    // is always ascending and only the second key follows the flag.
                    return "fileType:asc,fileUpdateTime:"
                            + (isUp ? "asc" : "desc");
                }

                @Override
                public int getStringRes() {
                    return R.string.search_sort_by_time;
                }

                @Override
                public boolean changeIsUp() {
                    // Flips the flag shared by all constants and returns the new value; two calls
                    // in a row restore the old direction.
                    isUp = !isUp;
                    return isUp;
                }

                @Override
                public boolean isUp() {
                    return isUp;
                }

                @Override
                public Comparator getSortComparator() {
                    // The in-memory comparator is always newest first and ignores isUp, unlike the
                    // SQL text below.
                    return TIME_COMPARATOR;
                }

                @Override
                public String getFileDBStr() {
                    // Orders by file type ascending first, then by update time; with isUp false
                    // the text reads "<type column> asc , <update time column> desc " with the
                    // real column names in place.
                    return SurFileDao.Properties.FileType.columnName + ASC + ", "
                            + SurFileDao.Properties.UpdateTime.columnName + (isUp ? ASC : DESC);
                }

                @Override
                public String getFolderDBStr() {
                    // Folders are ordered by update time alone, with no type key in front.
                    return SurFileDao.Properties.UpdateTime.columnName + (isUp ? ASC : DESC);

                }

                @Override
                public String getDownloadFileDBStr() {
                    // Download rows use DownloadDao's update time column with the same direction.
                    return DownloadDao.Properties.UpdateTime.columnName + (isUp ? ASC : DESC);
                }

            },
            SIZE {
                @Override
                public String getParameterString() {
                    // Same layout as TIME with fileSize as the second key; isUp true gives
                    // "fileType:asc,fileSize:asc".
                    return "fileType:asc,fileSize:"
                            + (isUp ? "asc" : "desc");
                }

                @Override
                public int getStringRes() {
                    return R.string.search_sort_by_size;
                }

                @Override
                public boolean changeIsUp() {
                    // The same static flag as TIME flips, so the direction stays in step when the
                    // user switches sort keys.
                    isUp = !isUp;
                    return isUp;
                }

                @Override
                public boolean isUp() {
                    return isUp;
                }

                @Override
                public Comparator getSortComparator() {
                    // In-memory ordering is directories first and then ascending size, whatever
                    // isUp holds.
                    return SIZE_COMPARATOR;
                }

                @Override
                public String getFileDBStr() {
                    // The CAST makes sizes order by numeric value: compared as text "10" would
                    // sort before "9", compared as numbers it sorts after. The type key still
                    // comes first.
                    return SurFileDao.Properties.FileType.columnName
                            + ASC
                            + ", "
                            + "CAST("
                            + SurFileDao.Properties.FileSize.columnName
                            + " AS BIGINT)"
                            + (isUp ? ASC : DESC);
                }

                @Override
                public String getFolderDBStr() {
                    // The folder ordering uses the size column without a cast.
                    return SurFileDao.Properties.FileSize.columnName + (isUp ? ASC : DESC);
                }

                @Override
                public String getDownloadFileDBStr() {
                    // Download rows are ordered by DownloadDao's size column, again with no cast.
                    return DownloadDao.Properties.FileSize.columnName + (isUp ? ASC : DESC);
                }

            },
            TITLE {
                @Override
                public String getParameterString() {
                    // Third parameter variant: type ascending, then name in the shared direction.
                    return "fileType:asc,fileName:"
                            + (isUp ? "asc" : "desc");
                }

                @Override
                public int getStringRes() {
                    return R.string.search_sort_by_name;
                }

                @Override
                public boolean changeIsUp() {
                    // Shares the flag with TIME and SIZE, as in the other two constants.
                    isUp = !isUp;
                    return isUp;
                }

                @Override
                public boolean isUp() {
                    return isUp;
                }

                @Override
                public Comparator getSortComparator() {
                    // In memory: directories first, then case-insensitive name, whatever isUp
                    // holds.
                    return NAME_COMPARATOR;
                }

                @Override
                public String getFileDBStr() {
                    // COLLATE LOCALIZED is the Android SQLite collation that orders text by the
                    // device locale, so names sort the way the user's language expects instead of
                    // by code point.
                    return SurFileDao.Properties.FileType.columnName + ASC + " , "
                            + SurFileDao.Properties.FileName.columnName + " COLLATE LOCALIZED "
                            + (isUp ? ASC : DESC);
                }

                @Override
                public String getFolderDBStr() {
                    // upper() gives a case-insensitive primary key, and the raw name breaks ties:
                    // "abc" and "ABC" both become "ABC", then the raw names decide their relative
                    // order.
                    return "upper(" + SurFileDao.Properties.FileName.columnName + ")"
                            + (isUp ? ASC : DESC)
                            + ","
                            + SurFileDao.Properties.FileName.columnName
                            + (isUp ? ASC : DESC);
                }

                @Override
                public String getDownloadFileDBStr() {
                    // Same two-key name ordering as getFolderDBStr, built from DownloadDao's file
                    // name column.
                    return "upper(" + DownloadDao.Properties.FileName.columnName + ")"
                            + (isUp ? ASC : DESC)
                            + ","
                            + DownloadDao.Properties.FileName.columnName
                            + (isUp ? ASC : DESC);
                }

            };
        }
    }

    /**
     * Date filter group; each constant turns the current date into a time window when it is
     * called, so the same constant gives different text on different days.
     */
    public static class Date implements Serializable {

        private static ArrayList<DateEnum> list = null;

        /**
         * Returns one shared list in declaration order, from no limit through earlier, built on
         * the first call.
         */
        public static ArrayList<DateEnum> getEnums() {
            if (list == null) {
                list = new ArrayList<>();
                list.add(DateEnum.NO_LIMIT);
                list.add(DateEnum.TODAY);
                list.add(DateEnum.YESTERDAY);
                list.add(DateEnum.THIS_WEEK);
                list.add(DateEnum.THIS_MONTH);
                list.add(DateEnum.THIS_YEAR);
                list.add(DateEnum.EARLIER);
            }
            return list;
        }

        /**
         * Each constant gives a parameter pair "start;end" and a fragment that narrows the update
         * time column, or nothing for NO_LIMIT.
         */
        public enum DateEnum implements StringRes, SurDBStr , Serializable {
            NO_LIMIT {
                @Override
                public String getParameterString() {
                    // Both ends of the pair are blank, meaning no bound on either side.
                    return " ; ";
                }

                @Override
                public int getStringRes() {
                    return R.string.search_date_nolimit;
                }

                @Override
                public String getFileDBStr() {
                    // Returns nothing, so appending this to a query leaves it unchanged; the same
                    // holds for the two methods below.
                    return "";
                }

                @Override
                public String getFolderDBStr() {
                    return "";
                }

                @Override
                public String getDownloadFileDBStr() {
                    return "";
                }

            },
            TODAY {
                @Override
                public String getParameterString() {
                    // Start and end are both today's start, so the pair names a single day.
                    return FormatUtils.formatParamDate((FormatUtils
                            .getTodayStart()))
                            + "; "
                            + FormatUtils
                            .formatParamDate(FormatUtils.getTodayStart());
                }

                @Override
                public int getStringRes() {
                    return R.string.search_date_today;
                }

                @Override
                public String getFileDBStr() {
                    // The start of today is read fresh on each call, so the bound moves forward at
                    // midnight without any cached state.
                    long todayStart = FormatUtils.getTodayStart();
                    // Gives " AND <update time column> > '<formatted today start>' ". The
                    // comparison is strict, so a row stamped exactly at the start of today is left
                    // out, and the bound goes into the SQL as a quoted literal.
                    return " AND " + SurFileDao.Properties.UpdateTime.columnName + " > '"
                            + FormatUtils.formatDbTime(todayStart)
                            + "' ";
                }

                @Override
                public String getFolderDBStr() {
                    long todayStart = FormatUtils.getTodayStart();
                    // The folder query filters the same SurFileDao column the same way as the file
                    // query.
                    return " AND " + SurFileDao.Properties.UpdateTime.columnName + " > '"
                            + FormatUtils.formatDbTime(todayStart)
                            + "' ";
                }

                @Override
                public String getDownloadFileDBStr() {
                    long todayStart = FormatUtils.getTodayStart();
                    // The same window applied to DownloadDao's update time column.
                    return " AND " + DownloadDao.Properties.UpdateTime.columnName + " > '"
                            + FormatUtils.formatDbTime(todayStart)
                            + "' ";
                }

            },
            YESTERDAY {
                @Override
                public String getParameterString() {
                    // Both ends are yesterday's start; unlike the other pairs there is no space
                    // after the semicolon.
                    return FormatUtils.formatParamDate(FormatUtils
                            .getYesterdayStart())
                            + ";"
                            + FormatUtils
                            .formatParamDate(FormatUtils.getYesterdayStart());
                }

                @Override
                public int getStringRes() {
                    return R.string.search_date_yesterday;
                }

                @Override
                public String getFileDBStr() {
                    // Both day starts are read just before the text is built, so the window spans
                    // exactly one day.
                    long yesterdayStart = FormatUtils
                            .getYesterdayStart();
                    long todayStart = FormatUtils.getTodayStart();
                    // Both bounds are exclusive: a row stamped exactly at yesterday's start or
                    // exactly at today's start falls outside this window. The parentheses keep the
                    // two conditions together when more clauses are appended after them.
                    return " AND ("
                            + SurFileDao.Properties.UpdateTime.columnName
                            + " > '"
                            + FormatUtils.formatDbTime(yesterdayStart)
                            + "' and " + SurFileDao.Properties.UpdateTime.columnName
                            + " < '"
                            + FormatUtils.formatDbTime(todayStart)
                            + "') ";
                }

                @Override
                public String getFolderDBStr() {
                    long yesterdayStart = FormatUtils
                            .getYesterdayStart();
                    long todayStart = FormatUtils.getTodayStart();
                    // Folder variant on the same SurFileDao column.
                    return " AND ("
                            + SurFileDao.Properties.UpdateTime.columnName
                            + " > '"
                            + FormatUtils.formatDbTime(yesterdayStart)
                            + "' and " + SurFileDao.Properties.UpdateTime.columnName
                            + " < '"
                            + FormatUtils.formatDbTime(todayStart)
                            + "') ";
                }

                @Override
                public String getDownloadFileDBStr() {
                    long yesterdayStart = FormatUtils
                            .getYesterdayStart();
                    long todayStart = FormatUtils.getTodayStart();
                    // Download variant with DownloadDao's column and the same exclusive bounds.
                    return " AND (" + DownloadDao.Properties.UpdateTime.columnName
                            + " > '"
                            + FormatUtils.formatDbTime(yesterdayStart)
                            + "' and " + DownloadDao.Properties.UpdateTime.columnName
                            + " < '"
                            + FormatUtils.formatDbTime(todayStart)
                            + "') ";
                }

            },
            THIS_WEEK {
                @Override
                public String getParameterString() {
                    // From the start of the week to the start of today, as given by FormatUtils.
                    return FormatUtils.formatParamDate((FormatUtils
                            .getWeekStart()))
                            + "; "
                            + FormatUtils
                            .formatParamDate(FormatUtils.getTodayStart());
                }

                @Override
                public int getStringRes() {
                    return R.string.search_date_this_week;
                }

                @Override
                public String getFileDBStr() {
                    // The week's start comes from FormatUtils, so which weekday begins the week is
                    // decided there.
                    long weekStart = FormatUtils.getWeekStart();
                    // Only a lower bound is set, so anything after the week start matches, today
                    // included.
                    return " AND " + SurFileDao.Properties.UpdateTime.columnName + " > '"
                            + FormatUtils.formatDbTime(weekStart)
                            + "' ";
                }

                @Override
                public String getFolderDBStr() {
                    long weekStart = FormatUtils.getWeekStart();
                    return " AND " + SurFileDao.Properties.UpdateTime.columnName + " > '"
                            + FormatUtils.formatDbTime(weekStart)
                            + "' ";
                }

                @Override
                public String getDownloadFileDBStr() {
                    long weekStart = FormatUtils.getWeekStart();
                    // Same open-ended window on DownloadDao's column.
                    return " AND " + DownloadDao.Properties.UpdateTime.columnName + " > '"
                            + FormatUtils.formatDbTime(weekStart)
                            + "' ";
                }

            },
            THIS_MONTH {
                @Override
                public String getParameterString() {
                    // From the start of the month to the start of today.
                    return FormatUtils.formatParamDate((FormatUtils
                            .getMonthStart()))
                            + "; "
                            + FormatUtils
                            .formatParamDate(FormatUtils.getTodayStart());
                }

                @Override
                public int getStringRes() {
                    return R.string.search_date_this_month;
                }

                @Override
                public String getFileDBStr() {
                    long monthStart = FormatUtils.getMonthStart();
                    // Lower bound only: everything updated after the month start matches.
                    return " AND " + SurFileDao.Properties.UpdateTime.columnName + " > '"
                            + FormatUtils.formatDbTime(monthStart)
                            + "' ";
                }

                @Override
                public String getFolderDBStr() {
                    long monthStart = FormatUtils.getMonthStart();
                    return " AND " + SurFileDao.Properties.UpdateTime.columnName + " > '"
                            + FormatUtils.formatDbTime(monthStart)
                            + "' ";
                }

                @Override
                public String getDownloadFileDBStr() {
                    long monthStart = FormatUtils.getMonthStart();
                    // Download variant of the month window.
                    return " AND " + DownloadDao.Properties.UpdateTime.columnName + " > '"
                            + FormatUtils.formatDbTime(monthStart)
                            + "' ";
                }

            },
            THIS_YEAR {
                @Override
                public String getParameterString() {
                    // From the start of the year to the start of today.
                    return FormatUtils.formatParamDate((FormatUtils
                            .getYearStart()))
                            + "; "
                            + FormatUtils
                            .formatParamDate(FormatUtils.getTodayStart());
                }

                @Override
                public int getStringRes() {
                    return R.string.search_date_this_year;
                }

                @Override
                public String getFileDBStr() {
                    long yearStart = FormatUtils.getYearStart();
                    // Lower bound only, strict, like the week and month filters.
                    return " AND " + SurFileDao.Properties.UpdateTime.columnName + " > '"
                            + FormatUtils.formatDbTime(yearStart)
                            + "' ";
                }

                @Override
                public String getFolderDBStr() {
                    long yearStart = FormatUtils.getYearStart();
                    return " AND " + SurFileDao.Properties.UpdateTime.columnName + " > '"
                            + FormatUtils.formatDbTime(yearStart)
                            + "' ";
                }

                @Override
                public String getDownloadFileDBStr() {
                    long yearStart = FormatUtils.getYearStart();
                    // Download variant of the year window.
                    return " AND " + DownloadDao.Properties.UpdateTime.columnName + " > '"
                            + FormatUtils.formatDbTime(yearStart)
                            + "' ";
                }

            },
            EARLIER {
                @Override
                public String getParameterString() {
                    // The pair runs from time 0 to the year start; 0L is passed to the same
                    // formatter as every other bound.
                    return FormatUtils.formatParamDate(0L)
                            + " ;"
                            + FormatUtils
                            .formatParamDate(FormatUtils.getYearStart());
                }

                @Override
                public int getStringRes() {
                    return R.string.search_date_earlier;
                }

                @Override
                public String getFileDBStr() {
                    long yearStart = FormatUtils.getYearStart();
                    // Strictly before the year start: the reverse of THIS_YEAR, and a row stamped
                    // exactly at the year start matches neither.
                    return " AND " + SurFileDao.Properties.UpdateTime.columnName + " < '"
                            + FormatUtils.formatDbTime(yearStart)
                            + "' ";
                }

                @Override
                public String getFolderDBStr() {
                    long yearStart = FormatUtils.getYearStart();
                    return " AND " + SurFileDao.Properties.UpdateTime.columnName + " < '"
                            + FormatUtils.formatDbTime(yearStart)
                            + "' ";
                }

                @Override
                public String getDownloadFileDBStr() {
                    long yearStart = FormatUtils.getYearStart();
                    // Download variant with the same upper bound.
                    return " AND " + DownloadDao.Properties.UpdateTime.columnName + " < '"
                            + FormatUtils.formatDbTime(yearStart)
                            + "' ";
                }

            };
        }
    }

    /**
     * Search scope group. Its constants give only a parameter string and a label, with no SQL.
     */
    public static class Range implements Serializable {
        private static ArrayList<RangeEnum> list = null;

        /**
         * Shared list built once in declaration order: NAME, DESCRIPTION, CONTENT, TAG.
         */
        public static ArrayList<RangeEnum> getEnums() {
            if (list == null) {
                list = new ArrayList<>();
                list.add(RangeEnum.NAME);
                list.add(RangeEnum.DESCRIPTION);
                list.add(RangeEnum.CONTENT);
                list.add(RangeEnum.TAG);
            }
            return list;
        }

        /**
         * NAME and DESCRIPTION both give "1" and CONTENT and TAG both give "0", so the parameter
         * alone cannot tell the two in a pair apart; callers must use the constant itself for
         * that.
         */
        public enum RangeEnum implements StringRes, Serializable {
            NAME {
                @Override
                public String getParameterString() {
                    return "1";
                }

                @Override
                public int getStringRes() {
                    return R.string.search_range_name;
                }

            },
            DESCRIPTION {
                @Override
                public String getParameterString() {
                    return "1";
                }

                @Override
                public int getStringRes() {
                    return R.string.search_range_description;
                }

            },
            CONTENT {
                @Override
                public String getParameterString() {
                    return "0";
                }

                @Override
                public int getStringRes() {
                    return R.string.search_range_content;
                }

            },
            TAG {
                @Override
                public String getParameterString() {
                    return "0";
                }

                @Override
                public int getStringRes() {
                    return R.string.search_range_tag;
                }

            };
        }
    }

    /**
     * File type filter group, the largest one; most constants build LIKE filters on file name
     * endings.
     */
    public static class Type implements Serializable {
        private static ArrayList<TypeEnum> list = null;

        /**
         * The list order (WORD, EXCEL, PPT, PDF, TXT before PICTURE, VIDEO, AUDIO) differs from
         * the enum declaration order, so index into this list rather than ordinal() when mapping a
         * choice back to a constant.
         */
        public static ArrayList<TypeEnum> getEnums() {
            if (list == null) {
                list = new ArrayList<>();
                list.add(TypeEnum.ALL);
                list.add(TypeEnum.DOCUMENT);
                list.add(TypeEnum.FILE);
                list.add(TypeEnum.WORD);
                list.add(TypeEnum.EXCEL);
                list.add(TypeEnum.PPT);
                list.add(TypeEnum.PDF);
                list.add(TypeEnum.TXT);
                list.add(TypeEnum.PICTURE);
                list.add(TypeEnum.VIDEO);
                list.add(TypeEnum.AUDIO);
                list.add(TypeEnum.OTHER);
            }
            return list;
        }

        /**
         * Each constant gives a parameter string, a label and three query fragments; the folder
         * fragment is always empty, so type filters never narrow the folder query.
         */
        public enum TypeEnum implements StringRes,
                SurDBStr , Serializable {
            ALL {
                @Override
                public String getParameterString() {
                    // No type parameter and no SQL restriction for any table.
                    return "";
                }

                @Override
                public int getStringRes() {
                    return R.string.search_type_all;
                }

                @Override
                public String getFileDBStr() {
                    return "";
                }

                @Override
                public String getFolderDBStr() {
                    return "";
                }

                @Override
                public String getDownloadFileDBStr() {
                    return "";
                }

            },
            DOCUMENT {
                @Override
                public String getParameterString() {
                    // Filters by a numeric type code in the parameter; the label it returns is the
                    // folder string.
                    return "type=1";
                }

                @Override
                public int getStringRes() {
                    return R.string.search_type_folder;
                }

                @Override
                public String getFileDBStr() {
                    // No narrowing for the file or folder query.
                    return "";
                }

                @Override
                public String getFolderDBStr() {
                    return "";
                }

                @Override
                public String getDownloadFileDBStr() {
                    // 1=2 is always false, so with this option the download query returns no rows
                    // while the file and folder queries are left as they are.
                    return " and 1=2 ";
                }

            },
            FILE {
                @Override
                public String getParameterString() {
                    // Type code 2 in the parameter; none of the three queries is narrowed by SQL.
                    return "type=2";
                }

                @Override
                public int getStringRes() {
                    return R.string.search_type_file;
                }

                @Override
                public String getFileDBStr() {
                    return "";
                }

                @Override
                public String getFolderDBStr() {
                    return "";
                }

                @Override
                public String getDownloadFileDBStr() {
                    return "";
                }

            },
            PICTURE {
                @Override
                public String getParameterString() {
                    // Parameter uses a category1 key; the SQL side filters by file name ending.
                    return "category1=pic";
                }

                @Override
                public int getStringRes() {
                    return R.string.search_type_pic;
                }

                @Override
                public String getFileDBStr() {
                    StringBuilder builder = new StringBuilder();
                    // Reads the shared extension table on each call, so the filter follows
                    // whatever FileIconLoader currently holds. Hashtable iteration order is
                    // unspecified, so the order of the OR terms can vary, which does not change
                    // the result.
                    Hashtable<String, Integer> temp = FileIconLoader.extensionTypes;
                    List<String> keys = new ArrayList<>();
                    for (Map.Entry<String, Integer> entry : temp.entrySet()) {
                        // Keeps extensions whose code is 4 or 12. A Hashtable cannot hold null
                        // values, so unboxing getValue() here never meets null.
                        if (entry.getValue() == 4
                                || entry.getValue() == 12) {
                            // The dot makes the pattern match a real extension: key "abc" becomes
                            // ".abc" and later '%.abc', which matches "x.abc" but not "xabc".
                            // SQLite LIKE ignores ASCII case, so "X.ABC" matches too.
                            keys.add("." + entry.getKey());
                        }
                    }
                    // Opens the group with the first column test; the loop supplies each pattern
                    // and closes the parenthesis.
                    builder.append(" AND (").append(SurFileDao.Properties.FileName.columnName)
                            .append(" LIKE ");
                    // With keys [".a", ".b"] the text becomes " AND (<name column> LIKE '%.a' OR
                    // <name column> LIKE '%.b')".
                    for (int i = 0; i < keys.size(); i++) {
                        // Any key but the last is followed by OR and a fresh column test for the
                        // next pattern.
                        if (i < keys.size() - 1) {
                            builder.append("'%").append(keys.get(i))
                                    .append("' OR ")
                                    .append(SurFileDao.Properties.FileName.columnName)
                                    .append(" LIKE ");
                        } else {
                            // The last key closes the parenthesis, so the whole OR group acts as
                            // one condition after the AND.
                            builder.append("'%").append(keys.get(i))
                                    .append("')");
                        }
                    }
                    return builder.toString();
                }

                @Override
                public String getFolderDBStr() {
                    // The folder query is not narrowed by type.
                    return "";
                }

                @Override
                public String getDownloadFileDBStr() {
                    StringBuilder builder = new StringBuilder();
                    // Same selection of codes 4 and 12 as the file query, applied to DownloadDao's
                    // name column.
                    Hashtable<String, Integer> temp = FileIconLoader.extensionTypes;
                    List<String> keys = new ArrayList<>();
                    for (Map.Entry<String, Integer> entry : temp.entrySet()) {
                        if (entry.getValue() == 4
                                || entry.getValue() == 12) {
                            keys.add("." + entry.getKey());
                        }
                    }
                    // Same builder as above with DownloadDao's file name column in every term.
                    builder.append(" AND (")
                            .append(DownloadDao.Properties.FileName.columnName).append(" LIKE ");
                    for (int i = 0; i < keys.size(); i++) {
                        if (i < keys.size() - 1) {
                            builder.append("'%").append(keys.get(i))
                                    .append("' OR ")
                                    .append(DownloadDao.Properties.FileName.columnName)
                                    .append(" LIKE ");
                        } else {
                            builder.append("'%").append(keys.get(i))
                                    .append("')");
                        }
                    }
                    return builder.toString();
                }

            },
            VIDEO {
                @Override
                public String getParameterString() {
                    // Parameter uses category1=video; the SQL side matches extensions coded 9.
                    return "category1=video";
                }

                @Override
                public int getStringRes() {
                    return R.string.search_type_video;
                }

                @Override
                public String getFileDBStr() {
                    StringBuilder builder = new StringBuilder();
                    Hashtable<String, Integer> temp = FileIconLoader.extensionTypes;
                    List<String> keys = new ArrayList<>();
                    for (Map.Entry<String, Integer> entry : temp.entrySet()) {
                        // Only code 9 is kept; the rest of the method matches PICTURE's builder
                        // step for step.
                        if (entry.getValue() == 9) {
                            keys.add("." + entry.getKey());
                        }
                    }
                    // Produces the same " AND (... LIKE '%.x' OR ...)" shape shown for PICTURE.
                    builder.append(" AND (").append(SurFileDao.Properties.FileName.columnName)
                            .append(" LIKE ");
                    for (int i = 0; i < keys.size(); i++) {
                        if (i < keys.size() - 1) {
                            builder.append("'%").append(keys.get(i))
                                    .append("' OR ")
                                    .append(SurFileDao.Properties.FileName.columnName)
                                    .append(" LIKE ");
                        } else {
                            builder.append("'%").append(keys.get(i))
                                    .append("')");
                        }
                    }
                    return builder.toString();
                }

                @Override
                public String getFolderDBStr() {
                    return "";
                }

                @Override
                public String getDownloadFileDBStr() {
                    StringBuilder builder = new StringBuilder();
                    Hashtable<String, Integer> temp = FileIconLoader.extensionTypes;
                    List<String> keys = new ArrayList<>();
                    for (Map.Entry<String, Integer> entry : temp.entrySet()) {
                        // Download variant selecting the same code 9.
                        if (entry.getValue() == 9) {
                            keys.add("." + entry.getKey());
                        }
                    }
                    builder.append(" AND (")
                            .append(DownloadDao.Properties.FileName.columnName).append(" LIKE ");
                    for (int i = 0; i < keys.size(); i++) {
                        if (i < keys.size() - 1) {
                            builder.append("'%").append(keys.get(i))
                                    .append("' OR ")
                                    .append(DownloadDao.Properties.FileName.columnName)
                                    .append(" LIKE ");
                        } else {
                            builder.append("'%").append(keys.get(i))
                                    .append("')");
                        }
                    }
                    return builder.toString();
                }

            },
            AUDIO {
                @Override
                public String getParameterString() {
                    // Parameter uses category1=audio; the SQL side matches extensions coded 5.
                    return "category1=audio";
                }

                @Override
                public int getStringRes() {
                    return R.string.search_type_audio;
                }

                @Override
                public String getFileDBStr() {
                    StringBuilder builder = new StringBuilder();
                    Hashtable<String, Integer> temp = FileIconLoader.extensionTypes;
                    List<String> keys = new ArrayList<>();
                    for (Map.Entry<String, Integer> entry : temp.entrySet()) {
                        // Only code 5 is kept for the file query.
                        if (entry.getValue() == 5) {
                            keys.add("." + entry.getKey());
                        }
                    }
                    builder.append(" AND (").append(SurFileDao.Properties.FileName.columnName)
                            .append(" LIKE ");
                    for (int i = 0; i < keys.size(); i++) {
                        if (i < keys.size() - 1) {
                            builder.append("'%").append(keys.get(i))
                                    .append("' OR ")
                                    .append(SurFileDao.Properties.FileName.columnName)
                                    .append(" LIKE ");
                        } else {
                            builder.append("'%").append(keys.get(i))
                                    .append("')");
                        }
                    }
                    return builder.toString();
                }

                @Override
                public String getFolderDBStr() {
                    return "";
                }

                @Override
                public String getDownloadFileDBStr() {
                    StringBuilder builder = new StringBuilder();
                    Hashtable<String, Integer> temp = FileIconLoader.extensionTypes;
                    List<String> keys = new ArrayList<>();
                    for (Map.Entry<String, Integer> entry : temp.entrySet()) {
                        // Download variant with the same code 5.
                        if (entry.getValue() == 5) {
                            keys.add("." + entry.getKey());
                        }
                    }
                    builder.append(" AND (")
                            .append(DownloadDao.Properties.FileName.columnName).append(" LIKE ");
                    for (int i = 0; i < keys.size(); i++) {
                        if (i < keys.size() - 1) {
                            builder.append("'%").append(keys.get(i))
                                    .append("' OR ")
                                    .append(DownloadDao.Properties.FileName.columnName)
                                    .append(" LIKE ");
                        } else {
                            builder.append("'%").append(keys.get(i))
                                    .append("')");
                        }
                    }
                    return builder.toString();
                }

            },
            WORD {
                @Override
                public String getParameterString() {
                    // The document types switch to a category2 key in the parameter; this one
                    // matches extensions coded 2.
                    return "category2=word";
                }

                @Override
                public int getStringRes() {
                    return R.string.search_type_word;
                }

                @Override
                public String getFileDBStr() {
                    StringBuilder builder = new StringBuilder();
                    Hashtable<String, Integer> temp = FileIconLoader.extensionTypes;
                    List<String> keys = new ArrayList<>();
                    for (Map.Entry<String, Integer> entry : temp.entrySet()) {
                        // Only code 2 is kept; the OR list is built as shown for PICTURE.
                        if (entry.getValue() == 2) {
                            keys.add("." + entry.getKey());
                        }
                    }
                    builder.append(" AND (").append(SurFileDao.Properties.FileName.columnName)
                            .append(" LIKE ");
                    for (int i = 0; i < keys.size(); i++) {
                        if (i < keys.size() - 1) {
                            builder.append("'%").append(keys.get(i))
                                    .append("' OR ")
                                    .append(SurFileDao.Properties.FileName.columnName)
                                    .append(" LIKE ");
                        } else {
                            builder.append("'%").append(keys.get(i))
                                    .append("')");
                        }
                    }
                    return builder.toString();
                }

                @Override
                public String getFolderDBStr() {
                    return "";
                }

                @Override
                public String getDownloadFileDBStr() {
                    StringBuilder builder = new StringBuilder();
                    Hashtable<String, Integer> temp = FileIconLoader.extensionTypes;
                    List<String> keys = new ArrayList<>();
                    for (Map.Entry<String, Integer> entry : temp.entrySet()) {
                        // Download variant with code 2.
                        if (entry.getValue() == 2) {
                            keys.add("." + entry.getKey());
                        }
                    }
                    builder.append(" AND (")
                            .append(DownloadDao.Properties.FileName.columnName).append(" LIKE ");
                    for (int i = 0; i < keys.size(); i++) {
                        if (i < keys.size() - 1) {
                            builder.append("'%").append(keys.get(i))
                                    .append("' OR ")
                                    .append(DownloadDao.Properties.FileName.columnName)
                                    .append(" LIKE ");
                        } else {
                            builder.append("'%").append(keys.get(i))
                                    .append("')");
                        }
                    }
                    return builder.toString();
                }

            },
            PPT {
                @Override
                public String getParameterString() {
                    // category2 parameter; SQL side uses code 7.
                    return "category2=ppt";
                }

                @Override
                public int getStringRes() {
                    return R.string.search_type_ppt;
                }

                @Override
                public String getFileDBStr() {
                    StringBuilder builder = new StringBuilder();
                    Hashtable<String, Integer> temp = FileIconLoader.extensionTypes;
                    List<String> keys = new ArrayList<>();
                    for (Map.Entry<String, Integer> entry : temp.entrySet()) {
                        // Only code 7 is kept for the file query.
                        if (entry.getValue() == 7) {
                            keys.add("." + entry.getKey());
                        }
                    }
                    builder.append(" AND (").append(SurFileDao.Properties.FileName.columnName)
                            .append(" LIKE ");
                    for (int i = 0; i < keys.size(); i++) {
                        if (i < keys.size() - 1) {
                            builder.append("'%").append(keys.get(i))
                                    .append("' OR ")
                                    .append(SurFileDao.Properties.FileName.columnName)
                                    .append(" LIKE ");
                        } else {
                            builder.append("'%").append(keys.get(i))
                                    .append("')");
                        }
                    }
                    return builder.toString();
                }

                @Override
                public String getFolderDBStr() {
                    return "";
                }

                @Override
                public String getDownloadFileDBStr() {
                    StringBuilder builder = new StringBuilder();
                    Hashtable<String, Integer> temp = FileIconLoader.extensionTypes;
                    List<String> keys = new ArrayList<>();
                    for (Map.Entry<String, Integer> entry : temp.entrySet()) {
                        // Download variant with code 7.
                        if (entry.getValue() == 7) {
                            keys.add("." + entry.getKey());
                        }
                    }
                    builder.append(" AND (")
                            .append(DownloadDao.Properties.FileName.columnName).append(" LIKE ");
                    for (int i = 0; i < keys.size(); i++) {
                        if (i < keys.size() - 1) {
                            builder.append("'%").append(keys.get(i))
                                    .append("' OR ")
                                    .append(DownloadDao.Properties.FileName.columnName)
                                    .append(" LIKE ");
                        } else {
                            builder.append("'%").append(keys.get(i))
                                    .append("')");
                        }
                    }
                    return builder.toString();
                }

            },
            EXCEL {
                @Override
                public String getParameterString() {
                    // category2 parameter; SQL side uses code 3.
                    return "category2=excel";
                }

                @Override
                public int getStringRes() {
                    return R.string.search_type_excel;
                }

                @Override
                public String getFileDBStr() {
                    StringBuilder builder = new StringBuilder();
                    Hashtable<String, Integer> temp = FileIconLoader.extensionTypes;
                    List<String> keys = new ArrayList<>();
                    for (Map.Entry<String, Integer> entry : temp.entrySet()) {
                        // Only code 3 is kept for the file query.
                        if (entry.getValue() == 3) {
                            keys.add("." + entry.getKey());
                        }
                    }
                    builder.append(" AND (").append(SurFileDao.Properties.FileName.columnName)
                            .append(" LIKE ");
                    for (int i = 0; i < keys.size(); i++) {
                        if (i < keys.size() - 1) {
                            builder.append("'%").append(keys.get(i))
                                    .append("' OR ")
                                    .append(SurFileDao.Properties.FileName.columnName)
                                    .append(" LIKE ");
                        } else {
                            builder.append("'%").append(keys.get(i))
                                    .append("')");
                        }
                    }
                    return builder.toString();
                }

                @Override
                public String getFolderDBStr() {
                    return "";
                }

                @Override
                public String getDownloadFileDBStr() {
                    StringBuilder builder = new StringBuilder();
                    Hashtable<String, Integer> temp = FileIconLoader.extensionTypes;
                    List<String> keys = new ArrayList<>();
                    for (Map.Entry<String, Integer> entry : temp.entrySet()) {
                        // Download variant with code 3.
                        if (entry.getValue() == 3) {
                            keys.add("." + entry.getKey());
                        }
                    }
                    builder.append(" AND (")
                            .append(DownloadDao.Properties.FileName.columnName).append(" LIKE ");
                    for (int i = 0; i < keys.size(); i++) {
                        if (i < keys.size() - 1) {
                            builder.append("'%").append(keys.get(i))
                                    .append("' OR ")
                                    .append(DownloadDao.Properties.FileName.columnName)
                                    .append(" LIKE ");
                        } else {
                            builder.append("'%").append(keys.get(i))
                                    .append("')");
                        }
                    }
                    return builder.toString();
                }

            },
            TXT {
                @Override
                public String getParameterString() {
                    // category2 parameter; SQL side uses code 8.
                    return "category2=txt";
                }

                @Override
                public int getStringRes() {
                    return R.string.search_type_txt;
                }

                @Override
                public String getFileDBStr() {
                    StringBuilder builder = new StringBuilder();
                    Hashtable<String, Integer> temp = FileIconLoader.extensionTypes;
                    List<String> keys = new ArrayList<>();
                    for (Map.Entry<String, Integer> entry : temp.entrySet()) {
                        // Only code 8 is kept for the file query.
                        if (entry.getValue() == 8) {
                            keys.add("." + entry.getKey());
                        }
                    }
                    builder.append(" AND (").append(SurFileDao.Properties.FileName.columnName)
                            .append(" LIKE ");
                    for (int i = 0; i < keys.size(); i++) {
                        if (i < keys.size() - 1) {
                            builder.append("'%").append(keys.get(i))
                                    .append("' OR ")
                                    .append(SurFileDao.Properties.FileName.columnName)
                                    .append(" LIKE ");
                        } else {
                            builder.append("'%").append(keys.get(i))
                                    .append("')");
                        }
                    }
                    return builder.toString();
                }

                @Override
                public String getFolderDBStr() {
                    return "";
                }

                @Override
                public String getDownloadFileDBStr() {
                    StringBuilder builder = new StringBuilder();
                    Hashtable<String, Integer> temp = FileIconLoader.extensionTypes;
                    List<String> keys = new ArrayList<>();
                    for (Map.Entry<String, Integer> entry : temp.entrySet()) {
                        // Download variant with code 8.
                        if (entry.getValue() == 8) {
                            keys.add("." + entry.getKey());
                        }
                    }
                    builder.append(" AND (")
                            .append(DownloadDao.Properties.FileName.columnName).append(" LIKE ");
                    for (int i = 0; i < keys.size(); i++) {
                        if (i < keys.size() - 1) {
                            builder.append("'%").append(keys.get(i))
                                    .append("' OR ")
                                    .append(DownloadDao.Properties.FileName.columnName)
                                    .append(" LIKE ");
                        } else {
                            builder.append("'%").append(keys.get(i))
                                    .append("')");
                        }
                    }
                    return builder.toString();
                }

            },
            PDF {
                @Override
                public String getParameterString() {
                    // category2 parameter; SQL side uses code 6.
                    return "category2=pdf";
                }

                @Override
                public int getStringRes() {
                    return R.string.search_type_pdf;
                }

                @Override
                public String getFileDBStr() {
                    StringBuilder builder = new StringBuilder();
                    Hashtable<String, Integer> temp = FileIconLoader.extensionTypes;
                    List<String> keys = new ArrayList<>();
                    for (Map.Entry<String, Integer> entry : temp.entrySet()) {
                        // Only code 6 is kept for the file query.
                        if (entry.getValue() == 6) {
                            keys.add("." + entry.getKey());
                        }
                    }
                    builder.append(" AND (").append(SurFileDao.Properties.FileName.columnName)
                            .append(" LIKE ");
                    for (int i = 0; i < keys.size(); i++) {
                        if (i < keys.size() - 1) {
                            builder.append("'%").append(keys.get(i))
                                    .append("' OR ")
                                    .append(SurFileDao.Properties.FileName.columnName)
                                    .append(" LIKE ");
                        } else {
                            builder.append("'%").append(keys.get(i))
                                    .append("')");
                        }
                    }
                    return builder.toString();
                }

                @Override
                public String getFolderDBStr() {
                    return "";
                }

                @Override
                public String getDownloadFileDBStr() {
                    StringBuilder builder = new StringBuilder();
                    Hashtable<String, Integer> temp = FileIconLoader.extensionTypes;
                    List<String> keys = new ArrayList<>();
                    for (Map.Entry<String, Integer> entry : temp.entrySet()) {
                        // Download variant with code 6.
                        if (entry.getValue() == 6) {
                            keys.add("." + entry.getKey());
                        }
                    }
                    builder.append(" AND (")
                            .append(DownloadDao.Properties.FileName.columnName).append(" LIKE ");
                    for (int i = 0; i < keys.size(); i++) {
                        if (i < keys.size() - 1) {
                            builder.append("'%").append(keys.get(i))
                                    .append("' OR ")
                                    .append(DownloadDao.Properties.FileName.columnName)
                                    .append(" LIKE ");
                        } else {
                            builder.append("'%").append(keys.get(i))
                                    .append("')");
                        }
                    }
                    return builder.toString();
                }

            },
            OTHER {
                @Override
                public String getParameterString() {
                    // category1=other in the parameter; only the download query gets an SQL
                    // filter.
                    return "category1=other";
                }

                @Override
                public int getStringRes() {
                    return R.string.search_type_other;
                }

                @Override
                public String getFileDBStr() {
                    // The file query is not narrowed for this option.
                    return "";
                }

                @Override
                public String getFolderDBStr() {
                    return "";
                }

                @Override
                public String getDownloadFileDBStr() {
                    StringBuilder builder = new StringBuilder();
                    Hashtable<String, Integer> temp = FileIconLoader.extensionTypes;
                    List<String> keys = new ArrayList<>();
                    for (Map.Entry<String, Integer> entry : temp.entrySet()) {
                        // The nine codes are the union of every code the other type constants
                        // select (2, 3, 4, 5, 6, 7, 8, 9 and 12), so this keeps the extensions
                        // those options would match in order to exclude them.
                        if (entry.getValue() == 5
                                || entry.getValue() == 9
                                || entry.getValue() == 8
                                || entry.getValue() == 6
                                || entry.getValue() == 7
                                || entry.getValue() == 3
                                || entry.getValue() == 4
                                || entry.getValue() == 2
                                || entry.getValue() == 12) {
                            keys.add("." + entry.getKey());
                        }
                    }
                    // NOT LIKE terms joined by "and": a download row matches only if its name ends
                    // with none of the collected extensions.
                    builder.append(" AND (")
                            .append(DownloadDao.Properties.FileName.columnName).append(" NOT LIKE ");
                    for (int i = 0; i < keys.size(); i++) {
                        if (i < keys.size() - 1) {
                            // With keys [".a", ".b"] the text becomes " AND (<name column> NOT
                            // LIKE '%.a' and <name column> NOT LIKE '%.b')".
                            builder.append("'%").append(keys.get(i))
                                    .append("' and ")
                                    .append(DownloadDao.Properties.FileName.columnName)
                                    .append(" NOT LIKE ");
                        } else {
                            builder.append("'%").append(keys.get(i))
                                    .append("')");
                        }
                    }
                    return builder.toString();
                }

            }
        }
    }

    /**
     * Size filter group; the bounds are written into the SQL text, and only the file and download
     * queries are narrowed.
     */
    public static class Size implements Serializable {

        private static ArrayList<SizeEnum> list = null;

        /**
         * Shared list built once in declaration order, from NO_LIMIT to BB_BIG.
         */
        public static ArrayList<SizeEnum> getEnums() {
            if (list == null) {
                list = new ArrayList<>();
                list.add(SizeEnum.NO_LIMIT);
                list.add(SizeEnum.NULL);
                list.add(SizeEnum.S_SMALL);
                list.add(SizeEnum.SMALL);
                list.add(SizeEnum.MIDDLE);
                list.add(SizeEnum.BIG);
                list.add(SizeEnum.B_BIG);
                list.add(SizeEnum.BB_BIG);
            }
            return list;
        }

        /**
         * Each constant gives a "min;max" parameter pair, with a blank side meaning open, and a
         * cast comparison on the size column.
         */
        public enum SizeEnum implements StringRes, SurDBStr , Serializable {
            NO_LIMIT {
                @Override
                public String getParameterString() {
                    // Both bounds blank: no size restriction.
                    return " ; ";
                }

                @Override
                public int getStringRes() {
                    return R.string.search_size_nolimit;
                }

                @Override
                public String getFileDBStr() {
                    return "";
                }

                @Override
                public String getFolderDBStr() {
                    return "";
                }

                @Override
                public String getDownloadFileDBStr() {
                    return "";
                }

            },
            NULL {
                @Override
                public String getParameterString() {
                    // Minimum and maximum are both 0, selecting only empty entries.
                    return "0;0";
                }

                @Override
                public int getStringRes() {
                    return R.string.search_size_null;
                }

                @Override
                public String getFileDBStr() {
                    // Casts the column before comparing, so the test is on the numeric value of
                    // the stored size.
                    return " AND (cast(" + SurFileDao.Properties.FileSize.columnName
                            + " as long) = 0 ) ";
                }

                @Override
                public String getFolderDBStr() {
                    // The folder query is never narrowed by size, for every size constant.
                    return "";
                }

                @Override
                public String getDownloadFileDBStr() {
                    return " AND (cast(" + DownloadDao.Properties.FileSize.columnName
                            + " as long) = 0 ) ";
                }

            },
            S_SMALL {
                @Override
                public String getParameterString() {
                    // The pair 1;10240 matches the BETWEEN bounds in the SQL below.
                    return "1;10240";
                }

                @Override
                public int getStringRes() {
                    return R.string.search_size_very_small;
                }

                @Override
                public String getFileDBStr() {
                    // BETWEEN includes both ends, so sizes 1 through 10240 match; 0 belongs to
                    // NULL alone.
                    return " AND ( cast ( " + SurFileDao.Properties.FileSize.columnName
                            + " as long ) BETWEEN 1 AND 10240 ) ";
                }

                @Override
                public String getFolderDBStr() {
                    return "";
                }

                @Override
                public String getDownloadFileDBStr() {
                    return " AND ( cast ( " + DownloadDao.Properties.FileSize.columnName
                            + " as long ) BETWEEN 1 AND 10240 ) ";
                }

            },
            SMALL {
                @Override
                public String getParameterString() {
                    // Lower bound 10240 is the same as S_SMALL's upper bound.
                    return "10240;102400";
                }

                @Override
                public int getStringRes() {
                    return R.string.search_size_small;
                }

                @Override
                public String getFileDBStr() {
                    // Inclusive on both ends, so a size of exactly 10240 matches both S_SMALL and
                    // SMALL; neighbouring buckets share their boundary value like this up to
                    // B_BIG.
                    return " AND ( cast ( " + SurFileDao.Properties.FileSize.columnName
                            + " as long ) BETWEEN 10240 AND 102400 ) ";
                }

                @Override
                public String getFolderDBStr() {
                    return "";
                }

                @Override
                public String getDownloadFileDBStr() {
                    return " AND ( cast ( " + DownloadDao.Properties.FileSize.columnName
                            + " as long ) BETWEEN 10240 AND 102400 ) ";
                }

            },
            MIDDLE {
                @Override
                public String getParameterString() {
                    // 102400 is 10 × 10240 and 1048576 is 1024 × 1024.
                    return "102400;1048576";
                }

                @Override
                public int getStringRes() {
                    return R.string.search_size_middle;
                }

                @Override
                public String getFileDBStr() {
                    // Inclusive range from 102400 to 1048576 on the cast size.
                    return " AND ( cast ( " + SurFileDao.Properties.FileSize.columnName
                            + " as long ) BETWEEN 102400 AND 1048576 ) ";
                }

                @Override
                public String getFolderDBStr() {
                    return "";
                }

                @Override
                public String getDownloadFileDBStr() {
                    return " AND ( cast ( " + DownloadDao.Properties.FileSize.columnName
                            + " as long ) BETWEEN 102400 AND 1048576 ) ";
                }

            },
            BIG {
                @Override
                public String getParameterString() {
                    // 16777216 is 16 × 1048576.
                    return "1048576;16777216";
                }

                @Override
                public int getStringRes() {
                    return R.string.search_size_big;
                }

                @Override
                public String getFileDBStr() {
                    // Inclusive range from 1048576 to 16777216.
                    return " AND ( cast ( " + SurFileDao.Properties.FileSize.columnName
                            + " as long ) BETWEEN 1048576 AND 16777216 ) ";
                }

                @Override
                public String getFolderDBStr() {
                    return "";
                }

                @Override
                public String getDownloadFileDBStr() {
                    return " AND ( cast ( " + DownloadDao.Properties.FileSize.columnName
                            + " as long ) BETWEEN 1048576 AND 16777216 ) ";
                }

            },
            B_BIG {
                @Override
                public String getParameterString() {
                    // 134217728 is 128 × 1048576, or 8 × 16777216.
                    return "16777216;134217728";
                }

                @Override
                public int getStringRes() {
                    return R.string.search_size_very_big;
                }

                @Override
                public String getFileDBStr() {
                    // Inclusive range from 16777216 to 134217728.
                    return " AND ( cast ( " + SurFileDao.Properties.FileSize.columnName
                            + " as long ) BETWEEN 16777216 AND 134217728 ) ";
                }

                @Override
                public String getFolderDBStr() {
                    return "";
                }

                @Override
                public String getDownloadFileDBStr() {
                    return " AND ( cast ( " + DownloadDao.Properties.FileSize.columnName
                            + " as long ) BETWEEN 16777216 AND 134217728 ) ";
                }

            },
            BB_BIG {
                @Override
                public String getParameterString() {
                    // Blank upper bound: open-ended above 134217728.
                    return "134217728; ";
                }

                @Override
                public int getStringRes() {
                    return R.string.search_size_super_big;
                }

                @Override
                public String getFileDBStr() {
                    // Strict greater-than, so a size of exactly 134217728 is counted only by
                    // B_BIG, not here.
                    return " AND (cast(" + SurFileDao.Properties.FileSize.columnName
                            + " as long) > 134217728 ) ";
                }

                @Override
                public String getFolderDBStr() {
                    return "";
                }

                @Override
                public String getDownloadFileDBStr() {
                    // Download variant on DownloadDao's size column.
                    return " AND (cast(" + DownloadDao.Properties.FileSize.columnName
                            + " as long) > 134217728 ) ";
                }

            };
        }
    }


    /**
     * Search location group; none of its constants adds SQL, so the location reaches callers only
     * through the parameter string.
     */
    public static class Location implements Serializable {
        private static ArrayList<LocationEnum> list = null;

        /**
         * The list holds CURRENT_FOLDER then CURRENT_SUB_FOLDERS; ALL is declared but never added,
         * so it is not offered through this list.
         */
        public static ArrayList<LocationEnum> getEnums() {
            if (list == null) {
                list = new ArrayList<>();
                list.add(LocationEnum.CURRENT_FOLDER);
                list.add(LocationEnum.CURRENT_SUB_FOLDERS);
            }
            return list;
        }

        /**
         * Implements SurDBStr like the other filter enums, but every method here returns nothing,
         * so choosing a location never changes the SQL text.
         */
        public enum LocationEnum implements StringRes, SurDBStr ,Serializable{
            ALL {
                @Override
                public String getParameterString() {
                    // Gives "1", the same value as CURRENT_SUB_FOLDERS, so the parameter alone
                    // does not tell these two apart.
                    return "1";
                }

                @Override
                public int getStringRes() {
                    return R.string.search_location_all;
                }

                @Override
                public String getFileDBStr() {
                    // No SQL restriction for any of the three queries.
                    return "";
                }

                @Override
                public String getFolderDBStr() {
                    return "";
                }

                @Override
                public String getDownloadFileDBStr() {
                    return "";
                }

            },
            CURRENT_SUB_FOLDERS {
                @Override
                public String getParameterString() {
                    // "1" includes sub folders in the scope passed on through the parameter.
                    return "1";
                }

                @Override
                public int getStringRes() {
                    return R.string.search_location_current_sub_folders;
                }

                @Override
                public String getFileDBStr() {
                    // Returns nothing, like every fragment method in this enum.
                    return "";
                }

                @Override
                public String getFolderDBStr() {
                    return "";
                }

                @Override
                public String getDownloadFileDBStr() {
                    return "";
                }

            },
            CURRENT_FOLDER {
                @Override
                public String getParameterString() {
                    // "0" limits the search to the current folder in the parameter; this is the
                    // only location constant that gives "0".
                    return "0";
                }

                @Override
                public int getStringRes() {
                    return R.string.search_location_current_folder;
                }

                @Override
                public String getFileDBStr() {
                    // Returns nothing, so the folder limit is not applied by these SQL fragments.
                    return "";
                }

                @Override
                public String getFolderDBStr() {
                    return "";
                }

                @Override
                public String getDownloadFileDBStr() {
                    return "";
                }

            };
        }
    }



}
