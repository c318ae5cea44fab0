package com.lorvonex.banlance.server;

/** Endpoints of the replacement server (see ReplacementServer). */
class PlanEndpoints {
    static void register(ReplacementServer server, ServerState state) {
    }
}
