/*
 * Stand-in for the native libraries libencode, libencode2 and libqkad, which are not in the tree.
 * The build compiles this file once under each name, so that the classes that load them start
 * unchanged; it holds no functions, so a call into one of their native methods (XXTEANative)
 * fails with UnsatisfiedLinkError, as a missing function does.
 */
