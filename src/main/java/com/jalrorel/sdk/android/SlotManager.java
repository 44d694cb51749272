package com.jalrorel.sdk.android;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

public final class SlotManager {

    private static final int MAX_SLOTS = 20;
    static final Vector slots = new Vector();
    private static Platform currentSlot = null;
    private static Class slotClass = null;

    private SlotManager() {
        // hide constructor
    }

    /**
    * Gets the index of the current in-use slot.
    * @return numeric index. -1 means no slot opened.
    */
    public final static int getCurrentIndex() {
        synchronized(slots) {
            final Platform crt = getCurrentSlot();
            if(crt != null) {
                return indexOfId(crt.getSlotId() + "", true);
            }
            return -1;
        }
    }

    /**
    * Indicates whether a slot name exists in the collection.
    * @param name is expected
    * @return  true if slot exists
    */
    private static boolean hasName(String name) {
        synchronized(slots) {
            for (int idx=0; idx<slots.size(); idx++) {
                try {
                    if(((String[])slots.elementAt(idx))[1].equals(name)) {
                        return true;
                    }
                } catch (Exception ex) {
                }
            }
            return false;
        }
    }

    private static final int indexOfId(String id, boolean debug) {
        synchronized(slots) {
            for (int idx=0; idx<slots.size(); idx++) {
                try {
                    if(((String[])slots.elementAt(idx))[0].equals(id)) {
                        return idx;
                    }
                } catch (Exception ex) {
                }
            }
            return -1;
        }
    }

    /**
    * Adds a new slot with the given name, makes it current and saves the slot list.
    * @param name is the profile name
    * @return the index of the new slot, or -1 if it could not be added
    */
    public final static int addSlot(String name) {
        synchronized(slots) {
            if(slots.size() >= MAX_SLOTS || name == null || hasName(name)) {
                return -1;
            }
            // 0: slot id, 1: user defined slot name
            //  1. determine next slot id
            final String[] details = { nextFreeIndex() + "",  name };
            // 2. create platform instance
            final Platform newSlot = SlotManager.createSlot();
            newSlot.setDetails(details);
            // 3. save slot data
            newSlot.store();
            slots.addElement(details);
            setCurrent(newSlot);
            save();
            return SlotManager.slots.size() - 1;
        }
    }

    static final void init(Class slotClass) {
        SlotManager.slotClass = slotClass;
        
        String r = new String(new byte[] {115, 108, 111, 116});

        Localization.put(r+ "0", new byte[] {    });
        Localization.put(r + "1", new byte[]{     });
        Localization.put(r+ "2", new byte[] {      });
        Localization.put(r + "3",  new byte[]{    });
        Localization.put(r + "4", new byte[]{    });
        Localization.put(r + "5", new byte[]{                });
        Localization.put(r + "6", new byte[] {0, 7, 115, 108, 111, 116, 77, 97, 120});


        Localization.put(SdkUtils.bytesToUtf((byte[]) Localization.getObject(r + "6"), true), new Counter(5));
        if (SlotManager.slotClass != null) {
            activateSlot(load());
        }
    }
    /**
    * Creates a Platform instance for the stored slot at the given index and makes it current.
    * @param index represents the index in the slot list
    * @return true on success
    */
    public final static boolean activateSlot(int index) {
        synchronized(slots) {
            if (index < 0 || index >= slots.size()) {
                return false;
            }

            final Platform newSlot = createSlot();
            if (newSlot.load(((String[])slots.elementAt(index)))) {
                // it is a correct slot
                if(setCurrent(newSlot)) {
                    save();
                    return true;
                }
            }
            return false;
        }
    }
    /**
    * Renames the current slot.
    * @param name is the new name
    * @return true on success
    */
    public final static boolean renameSlot(String name) {
        synchronized(slots) {
            final Platform crt = getCurrentSlot();
            if (crt == null || name == null || hasName(name)) {
                return false;
            }
            final String[] details = findSlotById(crt.getSlotId() + "");
            details[1] = name;
            save();
            crt.setDetails(details);
            return true;
        }
    }

    /**
    * Sets the current slot to the given slot. The previous current slot is stored first.
    * @param newSlot the re-initialised instance of this slot
    * @return true on success
    */
    private static final boolean setCurrent(Platform newSlot) {
        synchronized(slots) {
            if(newSlot != null) {
                if(SlotManager.currentSlot != null) {
                    SlotManager.currentSlot.store();
                }
                SlotManager.currentSlot = newSlot;
                SlotManager.currentSlot.activate();
                SdkUtils.gcAndPause();
                return true;
            }
            return false;
        }
    }

    /**
    * <p>Returns a list of all the stored slots, highest progress first
    * @param board is passed on to each slot when its progress is read
    * @param vertical is not used
    * @return array of strings for number(0), name(1), progress(2), marker(3)
    */
    public final static String[][] listSlots(String board, boolean vertical) {
        synchronized(slots) {
            final Vector bestSlots = new Vector(slots.size());
            for (int x=0; x<slots.size(); x++) {
                final Platform slot = getSlot(x);
                if (slot == null) {
                    continue;
                }

                final int progress = slot.getValue(board);
                // 0: slot number, 1: slot name, 2: progress, 3: current slot marker
                final String[] row = { "" /*slot number, is set later*/,  slot.getName(),  progress + "", (SlotManager.getCurrentIndex() == x) ? "" : "" };

                // keep the list sorted by ascending progress:
                final int sz = bestSlots.size();
                for (int i = 0; i <= sz; i++) {
                    if (i == bestSlots.size()) {
                        bestSlots.addElement(row);
                        break;
                    }
                    final String[] listed = (String[])bestSlots.elementAt(i);
                    if (SdkUtils.parseIntOr(row[2] /*perc*/,0) <= SdkUtils.parseIntOr(listed[2],0)) {
                        bestSlots.insertElementAt(row, i);
                        break;
                    }
                }
            }

            final String[][] slotsArr = new String[bestSlots.size()][];

            for (int i = 0; i < slotsArr.length; i++) {
                final String[] row = (String[])bestSlots.elementAt(slotsArr.length - 1 - i);
                row[0] = (i + 1) + "";
                slotsArr[i] = row;
            }

            SdkUtils.gcAndPause();
            return slotsArr;
        }
    }
    /**
    * <p>Activates the slot that follows the current one.</p>
    * @return the index of the activated slot, or -1
    */
    public final static int nextSlot() {
        synchronized(slots) {
            return findNextIndex(true);
        }
    }
    
    /**
    * <p>Finds and activates the slot after the current one, wrapping around at the end of the list.</p>
    * @param forward is not used, the next slot is always taken
    * @return -1 if errors occurred or fewer than two slots exist.
    */
    private final static int findNextIndex(boolean forward) {
        synchronized(slots) {
            if(currentSlot != null) {
                if (slots.size() > 1) {
                    final int index = indexOfId(currentSlot.getSlotId() + "", true);
                    int rv = index + 1;
                    if (rv >= slots.size()) {
                        rv = rv % slots.size();
                    } else if (rv < 0) {
                        rv = slots.size() - Math.abs(rv);
                    }
                    return activateSlot(rv) ? rv : -1;
                }
            }
        }
        return -1;
    }

    /**
    * <p>Gets a slot by its id.
    * @param id is the slot id
    * @return the slot, or null if it could not be loaded
    */
    static final Platform slotAt(int id) {
        synchronized(slots) {
            return SlotManager.getSlot(indexOfId(id + "",true));
        }
    }

    public final static int size() {
        synchronized(slots) {
            return SlotManager.slots.size();
        }
    }

    private final static int removeSlotAt(int currentIndex) {
        synchronized(slots) {
            if (slots.size() > 1 && currentIndex >= 0 && currentIndex < slots.size()) {
                final Platform crt = getSlot(currentIndex);
                if (crt != null) {
                    final boolean isCrt = getCurrentIndex() == currentIndex;
                    slots.removeElementAt(currentIndex);
                    if(isCrt) {
                        activateSlot(currentIndex < slots.size() ? currentIndex : currentIndex - 1);
                    }
                    crt.delete();
                }
            }
            return getCurrentIndex();
        }
    }
    /**
     * <p>
     * Instantiates a platform slot for the given list index by restoring its data
     * @param index
     * @return the associated Platform slot, or <i>null</i>
     */
    private final static Platform getSlot(final int index) {
        synchronized(slots) {
            if (index >= 0 && index < slots.size()) {
                if(index == getCurrentIndex()) {
                    return getCurrentSlot(); // the current slot is returned as is
                }
                final String[] details = ((String[])slots.elementAt(index));
                final Platform slot = SlotManager.createSlot();
                if (slot.load(details)) {
                    return slot;
                }
            }
            return null;
        }
    }
    /**
     * <p>Get an array of all the slot names
     * @return array of slot names
     */
    public final static String[] getNames() {
        synchronized(slots) {
            final int sz = slots.size();
            final String[] namesArr = new String[sz];

            for (int i=0; i<namesArr.length; i++) {
                namesArr[i] = ((String[])slots.elementAt(i))[1];
            }
            return namesArr;
        }
    }
    
    private final static String[] findSlotById(String id) {
        synchronized(slots) {
            final int idx = indexOfId(id, true);
            if (idx >= 0 && idx < slots.size()) {
                return ((String[]) slots.elementAt(idx));
            } else {
                return null;
            }
        }
    }

    /**
    * Removes the current slot from the list and activates a neighbouring one.
    * @return the index of the current slot afterwards
    */
    public final static int removeCurrent() {
        synchronized(slots) {
            return SlotManager.removeSlotAt(getCurrentIndex());
        }
    }
      
    static final Platform getCurrentSlot() {
        synchronized(slots) {
            return currentSlot;
        }
    }
    
    /**
    * Stores the current slot's state (if a current slot exists).
    */
    static final void flushCurrent() {
        try {
            final Platform cs = SlotManager.getCurrentSlot();
            if(cs != null) {
                cs.store();
            }
        } catch (Exception ex) {

        }
    }

    /**
    * Gets the ids of all slots
    * @return the id of every slot
    */
    static final String[] getLabels() {
        synchronized(slots) {
            final String[] labels = new String[slots.size()];
            for (int i=0; i<labels.length; i++) {
                labels[i] = ((String[])slots.elementAt(i))[0];
            }
            return labels;
        }
    }
    /**
     * Instantiates an empty Platform slot of the configured class.
     * @return empty Platform slot
     */
    final static Platform createSlot() {
        synchronized(slots) {
            try {
                return (Platform)slotClass.newInstance();
            } catch (Exception ex) {
                throw new RuntimeException("" + ex);
            }
        }
    }
    
    static final String getStoragePath() {
        return SecureStore.getStorePath() + SdkUtils.bytesToUtf(new byte[] {0, 5, 115, 108, 111, 116, 115}, true);
    }
    
    private final static void save() {
        synchronized(slots) {
            try {
                final ByteArrayOutputStream toSave = new ByteArrayOutputStream();
                final DataWriter writer = new DataWriter(toSave);
                final int sz = slots.size();
                writer.writeInt(sz);

                for (int i=0; i<sz; i++) {
                    final String[] details = ((String[])slots.elementAt(i));
                    writer.writeString(details[0]); // id
                    writer.writeString(details[1]); //name
                }

                // position of the current slot in the list
                writer.writeInt(currentSlot != null ? indexOfId(currentSlot.getSlotId() + "", true) : -1);

                SdkUtils.closeOutput(writer);
                SdkUtils.writeRecord(SlotManager.getStoragePath(), toSave.toByteArray());
            } catch (Exception ex) {

            }
        }
    }
    
    private final static int load() {
        synchronized(slots) {
            int currentIndex = -1;
            try {
                final LineDataInputStream dis = SdkUtils.loadObject(SlotManager.getStoragePath());
                slots.removeAllElements();
                final int sz = dis.readInt();
                for (int i=0; i<sz; i++) {
                    final String[] details = { dis.readSecureUtf(), dis.readSecureUtf() };
                    slots.addElement(details);
                }
                currentIndex = dis.readInt();
                SdkUtils.closeInput(dis);
            } catch (Exception ex) {
            }
            return currentIndex;
        }
    }
    
    private final static int nextFreeIndex() {
        synchronized(slots) {
            int ret = -1;
            for(int i = 0; i < slots.size(); i++) {
                final int id = SdkUtils.parseIntOr(((String[])slots.elementAt(i))[0],-1);
                if(id > ret) {
                    ret = id;
                }
            }
            return ret + 1;
        }
    }
}
