package com.lorvonex.banlance.server;

/** Endpoints of the replacement server (see ReplacementServer). */
class UserEndpoints {
    static void register(ReplacementServer server, ServerState state) {
    }
}
