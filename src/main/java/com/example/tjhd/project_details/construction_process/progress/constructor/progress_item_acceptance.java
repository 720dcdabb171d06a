package com.example.tjhd.project_details.construction_process.progress.constructor;

/**
 * One acceptance record of a progress task (task_item's "check" list). task_item only holds
 * the records; it reads nothing from them.
 */
public class progress_item_acceptance {
}
