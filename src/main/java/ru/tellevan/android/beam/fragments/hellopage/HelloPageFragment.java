package ru.tellevan.android.beam.fragments.hellopage;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.analytics.BeamAnalytics;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.SimpleEventNode;
import ru.tellevan.android.beam.ui.events.BackButtonListener;
import ru.tellevan.android.beam.ui.events.ExitEventDispatcher;
import ru.tellevan.android.beam.ui.events.ShowOverlayFragmentEventDispatcher;

/**
 * An intro pager over the layouts in fragmentIds. Back on the first page, the close button and the
 * start button all leave through dispatched events rather than acting directly.
 */
public class HelloPageFragment extends Fragment implements EventNodeContainer {

    /**
     * Массив из ID ресурсов разметки, которые будут использываться для
     * отображения на вкладках ViewPager-а
     */
    private final int[] fragmentIds = { R.layout.beam_hello_page1, 
                                        R.layout.beam_hello_page2,
                                        R.layout.beam_hello_page3, 
                                        R.layout.beam_hello_page4 };
    
    /**
     * Переключатель с вкладки на вкладку
     */
    private ViewPager pager;

    /**
     * Адаптер, который предоставляет содержимое вкладкам Pager-а
     */
    private PagerAdapter pagerAdapter;

    /**
     * Сслыки на кнопки, для переключения между вкладками
     */
    private ImageButton left, right;

    /**
     * Event node (см. ru.tellevan.android.beam.event)
     */
    private EventNode eventNode = new SimpleEventNode();

    /**
     * Dispatcher-ы событий показа оверлея и выхода
     */
    private ShowOverlayFragmentEventDispatcher showOverlayDispatcher = new ShowOverlayFragmentEventDispatcher();
    private ExitEventDispatcher exitDispatcher = new ExitEventDispatcher();

    /**
     * Кнопка завершения демонстрации 
     */
    private ImageButton close;
    
    /**
     * Кнопка старта, видимая только на последней вкладке
     */
    private View overlayStart;
    
    /**
     * Флаг, определящий видимость фрагмента
     */
    private boolean fragmentVisible = false;
    
    /**
     * Слушатель нажатий на кнопку назад
     */
    private BackButtonListener backButtonListener = new BackButtonListener() {

        @Override
        public void onEventReceived(Event<Object> event) {
            // The listener is attached in the constructor, so back events can arrive while another
            // fragment is shown. This flag keeps them from moving this pager.
            if (fragmentVisible) {
                // обрабатываем кнопку только тогда, когда наш фрагмент виден
                int current = pager.getCurrentItem();
                if (current == 0) {
                    // Когда пользователь нажимает "назад" на первой вкладке
                    // отправляем событие выхода
                    exitDispatcher.dispatchEvent(new Event<Boolean>(true));
                } else {
                    // иначе с вкладки на вкладку
                    pager.setCurrentItem(current - 1);
                }
            }
        }
    };

    public HelloPageFragment() {
        eventNode.addEventListener(backButtonListener);
        eventNode.addEventDispatcher(showOverlayDispatcher);
        eventNode.addEventDispatcher(exitDispatcher);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Разметка с пэйджером и кнопками
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.beam_hello_page, container, false);
        
        // инициализируем пэйджер и его адаптер
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        // Each page is built from fragmentIds. Adding a layout adds a page and moves the start
        // button to the new last page.
        pagerAdapter = new ScreenSlidePagerAdapter(getFragmentManager(), fragmentIds);
        pager.setAdapter(pagerAdapter);

        // кнопки переклбчения между вкладками
        left = (ImageButton) rootView.findViewById(R.id.left_button);
        right = (ImageButton) rootView.findViewById(R.id.right_button);
        
        // onPageSelected is not called for the initial page 0, so its state is set by hand: left
        // is hidden here, start is hidden below, and right stays visible.
        left.setVisibility(View.GONE);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Left is hidden on page 0, so this runs only from page 1 onward.
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            }
        });
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Right is hidden on the last page, so this runs only before it.
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        });

        // Слушатель на изменения вкладок контрола
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int page) {
                // В зависимости от текущей вкладки настраиваем видимость кнопают переключения между вкладками
                left.setVisibility(page == 0 ? View.GONE : View.VISIBLE);
                // With four layouts, the last page is index 3.
                boolean last = page == fragmentIds.length - 1;
                right.setVisibility(last ? View.GONE : View.VISIBLE);
                
                // Кнопка старта видна только на последней вкладке
                overlayStart.setVisibility(last ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Кнопка завершения демонстрации
        close = (ImageButton) rootView.findViewById(R.id.goodbye_button);
        close.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // при нажатии показываем оверлей с тегом "-1"
                showOverlayDispatcher.dispatchEvent(new Event<Integer>(-1));
            }
        });
        
        // Кнопка старта, которая вызывает оверлей
        overlayStart = rootView.findViewById(R.id.start_button_overlay);
        overlayStart.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Sends the same -1 overlay event as the close button.
                showOverlayDispatcher.dispatchEvent(new Event<Integer>(-1));
            }
        });
        // Page 0 shows first, and it is not the last page while there are at least two layouts.
        overlayStart.setVisibility(View.GONE);

        // Репортим о старте приложуи
        Activity activity = getActivity();
        BeamAnalytics.reportAppStarted(activity);
        
        // возвращаем полученный вью
        return rootView;
    }

    /**
     * Запоминаем, виден ли фрагмент пользователю
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The back listener reads this flag and handles events only while it is true.
        fragmentVisible = isVisibleToUser;
    }

    @Override
    public EventNode getEventNode() {
        return eventNode;
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        // список идентификаторов вкладок (которые надо отобразить)
        private final int[] fragmentIds;

        /**
         * The array is shared with the fragment, not copied.
         */
        public ScreenSlidePagerAdapter(FragmentManager fm, final int[] fragmentIds) {
            super(fm);
            this.fragmentIds = fragmentIds;
        }

        @Override
        public Fragment getItem(int position) {
            // создание вкладки соответствующей фрагменту по его ID
            return new HelloPagePage(fragmentIds[position]);
        }

        @Override
        public int getCount() {
            // сколько вкладок нужно показать (вкладки из списка)
            return fragmentIds.length;
        }
    }
}
