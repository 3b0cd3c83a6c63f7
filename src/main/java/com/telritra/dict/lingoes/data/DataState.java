/*
 * States of a load; RepositoryResponseWrapper treats Ready and Error alike as finished.
 */
package com.telritra.dict.lingoes.data;

public enum DataState {
    UnInitial,
    Loading,
    Ready,
    Error
}
