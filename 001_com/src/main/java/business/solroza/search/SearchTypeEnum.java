/*
 * Item kinds a search can target, the same constants as SearchType.TypeEnum.
 */
package business.solroza.search;

/**
 * 搜索文件类型
 */
public enum SearchTypeEnum {
    ALL, FOLDER, DOCUMENT, PICTURE, VIDEO
}
