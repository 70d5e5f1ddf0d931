package net.minecraft.client;

/**
 * Stand-in for the game's CameraType, written from this project's calls alone (see stubs/README.md).
 */
public enum CameraType {
    FIRST_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT;

    public boolean isFirstPerson() {
        return this == FIRST_PERSON;
    }
}
