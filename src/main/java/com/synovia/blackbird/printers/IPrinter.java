package com.synovia.blackbird.printers;

public interface IPrinter {
    /**
     * Prints labels startIndex to endIndex from the template; connType 1 writes over
     * CommBluetooth's SPP socket, any other value through the app's BluetoothChatService.
     */
    void print(int startIndex, int endIndex, int goodsNum, int connType, String templateInstance) throws Exception;
}
