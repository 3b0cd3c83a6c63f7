/*
 * Mutable holder for a repository result: the data, its DataState, an error text and an error
 * string resource id. It starts as UnInitial with null data, an empty message and a resource id of
 * 0.
 */
package com.telritra.dict.lingoes.data;

import kotlin.jvm.internal.Intrinsics;

public final class RepositoryResponseWrapper<T> {
    private String errorMessage = "";
    private T data;
    private DataState dataState = DataState.UnInitial;
    private int errorMessageResId;

    /**
     * Returns true for both success and failure, so callers must still check dataState or the
     * error fields to tell the two apart.
     */
    public final boolean isDataLoaded() {
        return dataState == DataState.Ready || dataState == DataState.Error;
    }

    public final T getData() {
        return data;
    }

    public final void setData(T data) {
        this.data = data;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    public final void setErrorMessage(String errorMessage) {
        Intrinsics.checkNotNullParameter(errorMessage, "<set-?>");
        this.errorMessage = errorMessage;
    }

    public final DataState getDataState() {
        return dataState;
    }

    public final void setDataState(DataState dataState) {
        Intrinsics.checkNotNullParameter(dataState, "<set-?>");
        this.dataState = dataState;
    }

    public final int getErrorMessageResId() {
        return errorMessageResId;
    }

    public final void setErrorMessageResId(int errorMessageResId) {
        this.errorMessageResId = errorMessageResId;
    }
}
