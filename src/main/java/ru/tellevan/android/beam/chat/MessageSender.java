package ru.tellevan.android.beam.chat;

import android.content.Context;
import android.util.Log;

import java.util.List;

import ru.tellevan.android.beam.MTTPhoneManager;
import ru.tellevan.android.beam.core.MTTPhoneChatRoom;
import ru.tellevan.android.beam.core.MTTPhoneCore;
import ru.tellevan.android.beam.core.MTTUri;
import ru.tellevan.android.beam.core.Maybe;
import ru.tellevan.android.beam.sms.SMSChatRoom;

/**
 * Универсальный обработчик отправки сообщений по адресу в URI формате.
 * 
 */
public class MessageSender {

    private MTTPhoneChatRoom sipChatRoom;
    private MTTPhoneChatRoom smsChatRoom;
    private Context context;

    /**
     * Конструктор.
     * 
     * @param context текущий контекст.
     */
    public MessageSender(Context context) {
        // One SMS chat room is created here and reused for every telephone address this sender
        // handles.
        this.smsChatRoom = new SMSChatRoom(context);
        this.context = context;
    }

    /**
     * Отправка сообщения на все указанные адреса.
     * 
     * @param addresses список URI адресов для отправки.
     * @param message сообщение.
     */
    public void sendMessage(List<String> addresses, String message) {
        // Addresses are sent one at a time, in list order. Each one is sent independently, so a
        // duplicate address gets the message twice.
        for (String address : addresses) {
            sendMessage (address, message);
        }
    }

    /**
     * Отправка сообщения на указанный адрес.
     * 
     * @param address адрес.
     * @param message сообщение.
     */
    public void sendMessage(String address, String message) {
        // The SIP and telephone checks are separate ifs, not if-else. An address that matches
        // neither check is skipped with no error.
        if (MTTUri.uriIsSip(address)) {
            Log.d("CRI", "sending message via sip:"+message);
            Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();

            // With no phone core available, the SIP branch does nothing and reports nothing.
            if (mcMaybe.hasValue()) {
                Log.d("CRI", "=Start===================================== sending message via phone:"+address);
                // A new chat room is created on every SIP send. The field keeps only the most
                // recent one.
                sipChatRoom = mcMaybe.getValue().createChatRoom(address, context);
                sipChatRoom.sendMessage(address, message);
                Log.d("CRI", "=End======================================= sending message via sip is ok");
            }
        }
        if (MTTUri.uriIsTelephone(address)) {
            Log.d("CRI", "sending message via phone:"+message);
            smsChatRoom.sendMessage(address, message);
        }
    }

}
