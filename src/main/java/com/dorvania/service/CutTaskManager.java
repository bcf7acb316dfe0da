/*
 * Keeps one process-wide list of CutTask entries in a static field, so every caller shares the
 * same queue. Tasks come out in the order they were added. Removal and lookup rely on CutTask
 * equality, which compares only the random id.
 */
package com.dorvania.service;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CutTaskManager {


    private static List<CutTask> tasks = new ArrayList<CutTask>();


    public static void addTask(CutTask task) {
        tasks.add(task);
    }

    /**
     * Matches by equals, so only the entry with the same id goes, and only its first occurrence.
     */
    public static void removeTask(CutTask task) {
        tasks.remove(task);
    }

    /**
     * Returns the oldest task still in the list (index 0) without removing it, or null when the
     * list is empty.
     */
    public static CutTask getTask() {
        return tasks.size() > 0 ? tasks.get(0) : null;
    }

    public static boolean hasTask() {
        return tasks.size() == 0 ? false : true;
    }

    public static boolean isEmpty() {
        return tasks.size() == 0;
    }


    public static class CutTask {

        /**
         * A new random UUID is set for each instance, so two tasks with identical UID and times
         * are still unequal and both stay in the list.
         */
        public String id = UUID.randomUUID().toString();

        public String UID;

        public long startTime;
        public long endTime;



        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((id == null) ? 0 : id.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            CutTask other = (CutTask) obj;
            if (id == null) {
                if (other.id != null)
                    return false;
            } else if (!id.equals(other.id))
                return false;
            return true;
        }


    }
}
