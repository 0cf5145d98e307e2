/*
 * Prints the integer 1 zero-padded to two digits: "01".
 */
package com.ht.saae.wellbedel;

public class Test {


    public static void main(String[] args) {
        System.out.println(String.format("%02d", 1));
    }
}
