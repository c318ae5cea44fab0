package com.lorvonex.banlance.server;

/** Endpoints of the replacement server (see ReplacementServer). */
class ShopEndpoints {
    static void register(ReplacementServer server, ServerState state) {
    }
}
