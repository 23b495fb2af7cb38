/*
 * Date range choices for a search; SearchActivity starts with NO_LIMIT.
 */
package business.solroza.search;

/**
 * 搜索时间类型
 */
public enum DateTypeEnum {
    NO_LIMIT, TODAY, TOMORROW, THIS_WEEK, THIS_MONTH, THIS_YEAR
}
