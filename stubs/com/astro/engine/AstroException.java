// Stand-in for the non-public astronomy engine com.astro.engine: checked exception of the engine, computed from published low-precision formulas.
package com.astro.engine;

public class AstroException extends Exception {
    public AstroException(String message) {
        super(message);
    }
}
