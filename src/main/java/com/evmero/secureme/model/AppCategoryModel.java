package com.evmero.secureme.model;

/**
 * An entry of Commondata's common list, handed to AllAppsCategoryAdapter beside the category
 * names. The adapter keeps the list and reads nothing from it.
 */
public class AppCategoryModel {
}
