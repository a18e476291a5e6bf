/*
 * Kinds of request whose replies SZHttpsPostModule routes to separate handlers.
 */
package com.solmera.app.extend;

enum REQ_TYPE {
    REQ_TYPE_HTTPS,
    REQ_TYPE_POSINFO,
    REQ_TYPE_PUBKEY,
    REQ_TYPE_Callback
}
