/*
 * Size bands for a search; SearchActivity starts with NO_LIMIT.
 */
package business.solroza.search;

/**
 * 搜索文件大小类型
 */
public enum SizeTypeEnum {
    NO_LIMIT, NULL, S_SMALL, SMALL, MIDDLE, BIG, B_BIG, BB_BIG
}
