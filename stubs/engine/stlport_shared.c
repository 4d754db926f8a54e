/*
 * Stand-in for libstlport_shared.so, the C++ runtime that the native engine links against.
 * MainActivity loads it before libprometheus.so; the engine stand-in needs nothing from it.
 */
