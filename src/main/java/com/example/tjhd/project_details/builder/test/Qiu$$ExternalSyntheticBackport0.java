/*
 * An empty final class with no fields or methods.
 */
package com.example.tjhd.project_details.builder.test;

public final class Qiu$$ExternalSyntheticBackport0 {
}
